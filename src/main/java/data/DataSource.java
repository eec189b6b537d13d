package data;

/**
 * Where a message's data comes from, shown by its name.
 */
public class DataSource {
    private final String name;

    public DataSource(String name) {
        this.name = name;
    }

    /**
     * The name alone is the text, so messages show it as given.
     */
    @Override
    public String toString() {
        return name;
    }
}
