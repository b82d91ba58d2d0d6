package unnamed;

public final class PhoneNumber {

    private String number;

    private String prefix;

    /**
     * Strips a leading "+" or "00", removes whitespace and keeps the rest, which must parse as a
     * Long. For example, "+44 20 7946" gives prefix "+" and number 44207946.
     */
    public PhoneNumber(String numberString) {
        numberString = numberString.trim();

        if (numberString == null || numberString.trim().isEmpty()) {
            throw new NumberFormatException("The phone number is empty");
        }

        // If a "+" appears anywhere but the start, the prefix stays null and Long.valueOf throws
        // NumberFormatException.
        if (numberString.contains("+")) {
            char sign = numberString.charAt(0);
            if (sign == '+') {
                prefix = "+";
                numberString = numberString.substring(1, numberString.length());
            }
        } else {
            // An input starting with "00" has that prefix stripped; a single-character input
            // has no prefix.
            if (numberString.startsWith("00")) {
                prefix = "00";
                numberString = numberString.substring(2, numberString.length());
            } else {
                prefix = "";
            }
        }
        number = numberString.replaceAll("\\s", "");
        Long.valueOf(number);
    }

    @Override
    public final String toString() {
        return prefix + number;
    }
}
