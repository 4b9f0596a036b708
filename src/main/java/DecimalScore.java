/**
 * Holds a decimal number as a whole part plus three separate fractional digits, so values such as
 * 5.4 are added, subtracted and compared column by column instead of as floating point. Instances
 * are built from digits or parsed from text. The add and subtract methods return a new instance
 * and leave both operands unchanged. Carrying and borrowing assume each fractional field holds 0
 * to 9.
 */
public class DecimalScore {
    public DecimalScore(int whole, int tenths, int hundredths, int thousandths) {
        this.whole = whole;
        this.tenths = tenths;
        this.hundredths = hundredths;
        this.thousandths = thousandths;
    }

    public DecimalScore(int whole) {
        this(whole, 0, 0, 0);
    }

    public DecimalScore(int whole, int tenths, int hundredths) {
        this(whole, tenths, hundredths, 0);
    }

    // Parses text such as "5.4"; at most three digits after the point are read.
    public DecimalScore(String input) {
        // Reads the characters once. State 0 gathers whole-part characters until the first '.',
        // then state 1 stores each later character in the next fractional digit, with precision
        // counting how many are stored. Any non-digit other than that first '.' makes parseInt
        // throw NumberFormatException.
        char[] chars = input.toCharArray();

        int state = 0;
        int precision = 0;
        String wholeNumber = null;
        String digit = "";

        for (int i = 0; i < chars.length; i++) {
            if (state == 1) {
                if (precision == 0) {
                    tenths = Integer.parseInt(String.valueOf(chars[i]));
                } else if (precision == 1) {
                    hundredths = Integer.parseInt(String.valueOf(chars[i]));
                } else {
                    thousandths = Integer.parseInt(String.valueOf(chars[i]));
                    // Stops at the third digit, so "12.3456" drops the 6 rather than rounding,
                    // giving 12.345.
                    precision++;
                    break;
                }
                precision++;
            } else {
                digit = new Character(chars[i]).toString();
                if (digit.compareTo(".") == 0) {
                    state = 1;
                } else {
                    if (wholeNumber == null) {
                        wholeNumber = String.valueOf(chars[i]);
                    } else {
                        wholeNumber = wholeNumber + chars[i];
                    }
                }
            }
        }

        // Nothing before the point, as in ".5" or an empty string, gives a whole part of 0.
        if (wholeNumber != null) {
            whole = Integer.parseInt(wholeNumber);
        } else {
            whole = 0;
        }

        // Digits the loop never reached end at zero: "5.4" stops with precision 1, so hundredths
        // and thousandths are 0.
        if (precision < 3) {
            thousandths = 0;
        }
        if (precision < 2) {
            hundredths = 0;
        }
        if (precision < 1) {
            tenths = 0;
        }
    }

    /**
     * Adds column by column, then carries from right to left. One carry per column is enough,
     * because two digits plus a carry total at most 19. Example: 1.995 + 0.006 gives thousandths
     * 11 → 1, hundredths 10 → 0, tenths 10 → 0 and whole 2, so 2.001.
     */
    public final DecimalScore add(DecimalScore addend) {
        int sumThousandths = thousandths + addend.thousandths;
        int sumHundredths = hundredths + addend.hundredths;
        int sumTenths = tenths + addend.tenths;
        int sumWhole = whole + addend.whole;

        if (sumThousandths > 9) {
            sumHundredths++;
            sumThousandths -= 10;
        }
        if (sumHundredths > 9) {
            sumTenths++;
            sumHundredths -= 10;
        }
        if (sumTenths > 9) {
            sumWhole++;
            sumTenths -= 10;
        }
        return new DecimalScore(sumWhole, sumTenths, sumHundredths, sumThousandths);
    }

    public final DecimalScore subtract(DecimalScore subtrahend) {
        // The borrows work on copies, so this score keeps its own digits.
        int differenceThousandths = thousandths;
        int differenceHundredths = hundredths;
        int differenceTenths = tenths;
        int differenceWhole = whole;

        // Borrows before subtracting. For 2.001 − 0.006, thousandths 1 becomes 11 (11 − 6 = 5) and
        // hundredths drops to −1. That then borrows to 9, and tenths borrows from whole, giving
        // 1.995.
        if (differenceThousandths - subtrahend.thousandths < 0) {
            differenceThousandths += 10;
            differenceHundredths--;
        }
        differenceThousandths -= subtrahend.thousandths;
        if (differenceHundredths - subtrahend.hundredths < 0) {
            differenceHundredths += 10;
            differenceTenths--;
        }
        differenceHundredths -= subtrahend.hundredths;
        if (differenceTenths - subtrahend.tenths < 0) {
            differenceTenths += 10;
            differenceWhole--;
        }
        differenceTenths -= subtrahend.tenths;
        differenceWhole -= subtrahend.whole;

        return new DecimalScore(differenceWhole, differenceTenths, differenceHundredths, differenceThousandths);
    }

    public final String toString() {
        // Digits are joined without padding, so while each field is 0 to 9 there are exactly three
        // fractional characters; 5.4 prints as "5.400".
        return whole + "." + tenths + hundredths + thousandths;
    }

    /**
     * Checks from the whole part down and returns at the first differing column; equal scores
     * return false.
     */
    public final boolean isGreaterThan(DecimalScore other) {
        if (whole > other.whole) return true;
        else if (whole < other.whole) return false;

        if (tenths > other.tenths) return true;
        else if (tenths < other.tenths) return false;

        if (hundredths > other.hundredths) return true;
        else if (hundredths < other.hundredths) return false;

        if (thousandths > other.thousandths) return true;

        return false;
    }

    int whole;
    int tenths;
    int hundredths;
    int thousandths;
}
