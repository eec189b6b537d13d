/*
 * Immutable holder for one boolean, with a factory for each value.
 */
package app.net;

public record BooleanFlag(boolean value) {

    public static BooleanFlag ofFalse() {
        return new BooleanFlag(false);
    }



    public static BooleanFlag ofTrue() {

        return new BooleanFlag(true);
    }

}
