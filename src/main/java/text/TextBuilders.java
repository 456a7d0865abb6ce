package text;

public final class TextBuilders {

    /**
     * A builder that starts with the given text.
     */
    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }
}
