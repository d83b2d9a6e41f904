/*
 * Holds four string resource identifiers as static integer constants; being abstract, the class
 * cannot be instantiated directly.
 */
package app.resids;

public abstract class StringResIds {
    public static final int firstStringId = 2131951620;
    public static final int secondStringId = 2131952113;
    public static final int thirdStringId = 2131952125;
    public static final int fourthStringId = 2131952126;
}
