/*
 * Offers independent checks on form text that each return a boolean, plus a static helper that
 * reduces text to plain letters, digits and single spaces.
 */
package app.ticket;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    public InputValidator() {
    }

    //Test per verificare se in un inputText il testo e' vuoto
    public boolean isEmptyText(String TextInput) {
        return TextInput.isEmpty();
    }

    //Test per verificare se in un inputText vi siano solo cifre numeriche
    public boolean isDigitsOnly(String TextInput) {
        // The star quantifier also accepts the empty string.
        return TextInput.matches("^[0-9]*$");
    }

    //Test per verificare se in un inputText vi e' un numero intero positivo
    public boolean isPositiveInteger(String TextInput) {
        boolean isNumeric = false;
        try {
            // Any exception leaves the result false, including one for text outside the int range
            // such as 3000000000.
            final int number = Integer.parseInt(TextInput);
            if(number > 0) isNumeric = true;
        } catch(Exception NumberFormatException) {}
        return isNumeric;
    }

    //Test per verificare se in un inputText vi e' un numero decimale positivo
    public boolean isPositiveDecimal(String TextInput) {
        boolean isNumeric = false;
        try {
            // parseDouble ignores surrounding whitespace and accepts forms like 1e3 and Infinity,
            // and Infinity counts as positive; NaN fails the comparison.
            final double number = Double.parseDouble(TextInput);
            if(number > 0) isNumeric = true;
        } catch(Exception NumberFormatException) {}
        return isNumeric;
    }

    //Test per verificare se il testo corrisponde interamente ad un'espressione regolare
    public boolean matchesPattern(String ToMatch, String TextInput) {
        Pattern pattern;
        Matcher matcher;
        // The pattern is compiled on every call, and matches() requires the whole text to match,
        // not just a substring.
        pattern = Pattern.compile(ToMatch);
        matcher = pattern.matcher(TextInput);
        return matcher.matches();
    }

    //Test verificare se il testo di un inputText e' uguale ad un altro
    public boolean isEqualText(String TextInput1, String TextInput2) {
        // compareTo returns zero only for identical character sequences, so the check is
        // case-sensitive.
        return TextInput1.compareTo(TextInput2) == 0;
    }

    //Test verificare se due numeri interi sono positivi ed uguali
    public boolean isPositiveAndEqual(int Integer1, int Integer2) {
        return Integer1 > 0 && Integer1 == Integer2;
    }

    public static String normalizeText(String text) {
        if (text == null || text.trim().isEmpty()) {
            return "";
        }

        // NFD splits accented letters into a base letter plus combining marks, which the next step
        // drops. For example, "Café  Noël!" becomes "Cafe Noel" once the symbols are removed and
        // the spaces collapsed.
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFD);

        return normalized
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .replaceAll("[^a-zA-Z0-9\\s]", "")
                .replaceAll("\\s+", " ")
                .trim();
    }

}
