package hu.cylevik.mfportable;

/**
 * Keyword clean-up lists of the searches: characters that separate words, characters that are
 * dropped, and words too common to search for.
 */
public class SearchResultActivity {

    public static final String[] delimiterchars = {",", ";", ":", ".", "!", "?", "/", "\\", "-", "+", "(", ")", "[", "]", "{", "}", "\t", "\n"};
    public static final String[] whitechars = {"'", "`", "*", "#", "&", "%", "$", "@", "^", "~", "|", "<", ">", "="};
    public static final String[] noisewords = {"a", "an", "the", "and", "or", "of", "in", "on", "at", "to", "for", "with", "by", "is", "it", "as", "from"};

    private SearchResultActivity() {
    }
}
