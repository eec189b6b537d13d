package app.net;

/**
 * What a Describer describes: a named item with an owner of some labelled type.
 */
public interface Subject {
    String getName();

    Owner getOwner();

    interface Owner {
        OwnerType getType();
    }

    final class OwnerType {
        /**
         * Public and final, set once by the constructor.
         */
        public final String label;

        public OwnerType(String label) {
            this.label = label;
        }
    }
}
