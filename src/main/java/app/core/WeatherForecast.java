/*
 * Turns a pressure reading into a Zambretti-style forecast: forecast lower-cases its text inputs,
 * shifts the pressure through adjustForWind, caps it, then evaluates a separate formula for a
 * rising, falling or steady trend. That value, after a seasonal step of one for rising or falling
 * and bounding by clamp, picks a case whose letter describeCode turns into text, together with a
 * short forecast and an index into labels. describeCode also stores each letter in lastCode, the
 * only field a call changes.
 */
package app.core;

import java.util.Arrays;
import java.util.List;

/**
 * Predicts the weather from the barometric pressure, its trend, the month, the wind and the hemisphere,
 * using the Zambretti forecaster letters A to Z.
 */
public class WeatherForecast {
    /**
     * The forecast text of each zambrettiIndex (0 to 5), in this order.
     */
    public final List labels = Arrays.asList(
            "Sun",
            "Sun, Cloud",
            "Cloud",
            "Cloud, Rain",
            "Sun, Cloud, Rain",
            "Storm, Rain"
    );
    /**
     * Holds the letter passed to the most recent describeCode call, even one it does not
     * recognise; it is the char zero value until the first call, and a forecast whose trend
     * matches no branch leaves it as it was.
     */
    public char lastCode;

    /**
     * Forecasts the weather and returns the trend, the letter's text, the forecast and its label index.
     */
    public List forecast(float pressure, String trend, int month, String wind, String hemisphere) {
        // These defaults are what a trend matching no branch returns: "sideways" gives [sideways,
        // "", "", "0"]. The three trend tests are independent, so a trend containing both "rising"
        // and "falling" runs both blocks and the falling result wins, while steady needs the whole
        // string to equal "steady".
        int zambrettiIndex = 0;
        String zambrettiLetters = "";
        String forecastString = "";
        // Lower-casing lets "Rising", "NW" or "Northern" match the lower-case literals below; any
        // hemisphere other than "northern" is treated as southern throughout.
        trend = trend.toLowerCase();
        wind = wind.toLowerCase();
        hemisphere = hemisphere.toLowerCase();

        // the wind direction shifts the pressure unless it is calm
        if (!wind.equals("calm")) {
            // Math.round turns the float into a whole int before the shift, so a calm reading
            // keeps its fraction and any other is rounded: 1012.6 with a northern "n" wind becomes
            // 1013 + 8 = 1021.
            pressure = adjustForWind(Math.round(pressure), wind, hemisphere);
        }

        // the pressure is capped at 1030
        if (pressure > 1030.0F)
            pressure = 1030.0F;


        // rising
        if (trend.contains("rising")) {
            // Higher pressure gives a lower number and a finer letter: at 1000, -144.9 + 150.18 =
            // 5.28 rounds to 5, case 5, 'G'; at 1030 it is 0.933, which rounds to 1, 'A'.
            double rise = Math.round(pressure * -0.1449 + 150.18);
            // outside April to September in the northern hemisphere, and from March to October in the southern one, add 1 to rise
            if (hemisphere.equals("northern")) {
                // With this step, 1000 in month 1 in the northern hemisphere gives 6 and 'I'
                // instead of 'G'.
                if (month < 4 || month > 9)
                    rise += 1;
            } else {
                if (month >= 3 && month <= 10)
                    rise += 1;
            }
            // clamp keeps the value within 1 to 13 so every result hits a numbered case, e.g. 14
            // after the seasonal step becomes 13; since rise is already whole, the int cast loses
            // nothing.
            switch ((int) clamp(rise, 1, 13)) { // Ensure it is in range
                // In every numbered case of the three switches, forecastString equals
                // labels.get(zambrettiIndex), so changing one means changing the other to match.
                case 1:
                    zambrettiLetters = describeCode('A');
                    zambrettiIndex = 0;
                    forecastString = "Sun";
                    break;
                case 2:
                    zambrettiLetters = describeCode('B');
                    zambrettiIndex = 0;
                    forecastString = "Sun";
                    break;
                case 3:
                    zambrettiLetters = describeCode('C');
                    zambrettiIndex = 1;
                    forecastString = "Sun, Cloud";
                    break;
                case 4:
                    zambrettiLetters = describeCode('F');
                    zambrettiIndex = 1;
                    forecastString = "Sun, Cloud";
                    break;
                case 5:
                    zambrettiLetters = describeCode('G');
                    zambrettiIndex = 2;
                    forecastString = "Cloud";
                    break;
                case 6:
                    zambrettiLetters = describeCode('I');
                    zambrettiIndex = 3;
                    forecastString = "Cloud, Rain";
                    break;
                case 7:
                    zambrettiLetters = describeCode('J');
                    zambrettiIndex = 2;
                    forecastString = "Cloud";
                    break;
                case 8:
                    zambrettiLetters = describeCode('L');
                    zambrettiIndex = 2;
                    forecastString = "Cloud";
                    break;
                case 9:
                    zambrettiLetters = describeCode('M');
                    zambrettiIndex = 2;
                    forecastString = "Cloud";
                    break;
                case 10:
                    zambrettiLetters = describeCode('Q');
                    zambrettiIndex = 2;
                    forecastString = "Cloud";
                    break;
                case 11:
                    zambrettiLetters = describeCode('T');
                    zambrettiIndex = 3;
                    forecastString = "Cloud, Rain";
                    break;
                case 12:
                    zambrettiLetters = describeCode('Y');
                    zambrettiIndex = 5;
                    forecastString = "Storm, Rain";
                    break;
                case 13:
                    zambrettiLetters = describeCode('Z');
                    zambrettiIndex = 5;
                    forecastString = "Storm, Rain";
                    break;
                default:
                    zambrettiLetters = "unknown";
                    zambrettiIndex = 0;
                    forecastString = "";
                    break;
            }
        }
        // falling
        if (trend.contains("falling")) {
            // A cubic in pressure; at 1000 it gives 25793.5 - 78482.105 + 79458.22 - 26762.72 =
            // 6.90, which rounds to 7, case 7, 'U'.
            double fall = Math.round(Math.pow(pressure, 3.0) * 2.57935e-05 - Math.pow(pressure, 2.0) * 0.078482105 + pressure * 79.4582219457 - 26762.7164899421);
            // outside April to September in the northern hemisphere, and from March to October in the southern one, subtract 1 from fall
            if (hemisphere.equals("northern")) {
                // After this step, 1000 in month 1 in the northern hemisphere gives 6, 'R'.
                if (month < 4 || month > 9)
                    fall -= 1;
            } else {
                if (month >= 3 && month <= 10)
                    fall -= 1;
            }

            // clamp bounds the value to the nine falling cases, so anything below 1 becomes case 1
            // and anything above 9 becomes case 9.
            switch ((int) clamp(fall, 1, 9)) { // Ensure it is in range
                case 1:
                    zambrettiLetters = describeCode('A');
                    zambrettiIndex = 0;
                    forecastString = "Sun";
                    break;
                case 2:
                    zambrettiLetters = describeCode('B');
                    zambrettiIndex = 0;
                    forecastString = "Sun";
                    break;
                case 3:
                    zambrettiLetters = describeCode('D');
                    zambrettiIndex = 1;
                    forecastString = "Sun, Cloud";
                    break;
                case 4:
                    zambrettiLetters = describeCode('H');
                    zambrettiIndex = 1;
                    forecastString = "Sun, Cloud";
                    break;
                case 5:
                    zambrettiLetters = describeCode('O');
                    zambrettiIndex = 2;
                    forecastString = "Cloud";
                    break;
                case 6:
                    zambrettiLetters = describeCode('R');
                    zambrettiIndex = 4;
                    forecastString = "Sun, Cloud, Rain";
                    break;
                case 7:
                    zambrettiLetters = describeCode('U');
                    zambrettiIndex = 4;
                    forecastString = "Sun, Cloud, Rain";
                    break;
                case 8:
                    zambrettiLetters = describeCode('X');
                    zambrettiIndex = 3;
                    forecastString = "Cloud, Rain";
                    break;
                case 9:
                    zambrettiLetters = describeCode('Z');
                    zambrettiIndex = 3;
                    forecastString = "Cloud, Rain";
                    break;
                default:
                    zambrettiLetters = "unknown";
                    break;
            }
        }
        // steady
        if (trend.equals("steady")) {
            // Unlike the other trends there is no seasonal step and no Math.round; the added 0.5
            // makes the int cast below round to nearest. At 1000: 25896.4 - 77537.78 + 77228.78 -
            // 25582.13 + 0.5 = 5.77, cast to 5, case 5, 'N'.
            double steady = Math.pow(pressure, 3.0) * 2.58964e-05 - Math.pow(pressure, 2.0) * 0.07753778137 + pressure * 77.2287820569 - 25582.130426005 + 0.5;
            // clamp lifts anything below 1 to 1 before the cast, so truncation only sees positive
            // values, where it rounds down.
            switch ((int) clamp(steady, 1, 10)) { // Ensure it is in range
                case 1:
                    zambrettiLetters = describeCode('A');
                    zambrettiIndex = 0;
                    forecastString = "Sun";
                    break;
                case 2:
                    zambrettiLetters = describeCode('B');
                    zambrettiIndex = 0;
                    forecastString = "Sun";
                    break;
                case 3:
                    zambrettiLetters = describeCode('E');
                    zambrettiIndex = 1;
                    forecastString = "Sun, Cloud";
                    break;
                case 4:
                    zambrettiLetters = describeCode('K');
                    zambrettiIndex = 1;
                    forecastString = "Sun, Cloud";
                    break;
                case 5:
                    zambrettiLetters = describeCode('N');
                    zambrettiIndex = 4;
                    forecastString = "Sun, Cloud, Rain";
                    break;
                case 6:
                    zambrettiLetters = describeCode('P');
                    zambrettiIndex = 4;
                    forecastString = "Sun, Cloud, Rain";
                    break;
                case 7:
                    zambrettiLetters = describeCode('S');
                    zambrettiIndex = 3;
                    forecastString = "Cloud, Rain";
                    break;
                case 8:
                    zambrettiLetters = describeCode('W');
                    zambrettiIndex = 3;
                    forecastString = "Cloud, Rain";
                    break;
                case 9:
                    zambrettiLetters = describeCode('X');
                    zambrettiIndex = 3;
                    forecastString = "Cloud, Rain";
                    break;
                case 10:
                    zambrettiLetters = describeCode('Z');
                    zambrettiIndex = 5;
                    forecastString = "Storm, Rain";
                    break;
                default:
                    zambrettiLetters = "unknown";
                    break;
            }
        }
        // Returns four strings in fixed order: the lower-cased trend, the letter's text, the short
        // forecast and the index as text, e.g. [rising, "Fairly fine, Possibly showers early",
        // "Cloud", "2"] for a calm rising 1000 in month 6 in the northern hemisphere.
        return Arrays.asList(trend, zambrettiLetters, forecastString, Integer.toString(zambrettiIndex));
    }

    /**
     * makes sure a number stays between two values
     */
    public double clamp(double val, int min, int max) {
        // Returns min when val is below it, otherwise the smaller of val and max: clamp(14, 1, 13)
        // is 13 and clamp(-3, 1, 9) is 1. A NaN fails the first test and comes back as NaN, which
        // the int casts in forecast turn into 0, the default case.
        if (val < min) {
            return min;
        }
        return Math.min(val, max);
    }

    /**
     * return the text for the letter of results
     */
    public String describeCode(char c) {
        // The letter is stored before the lookup, so lastCode changes even for a letter that
        // returns "Unknown"; matching is case-sensitive, so 'a' is unknown.
        lastCode = c;
        switch (c) {
            case 'A':
                return "Settled fine weather";
            case 'B':
                return "Fine weather";
            case 'C':
                return "Becoming fine";
            case 'D':
                return "Fine, Becoming less settled";
            case 'E':
                return "Fine, Possibly showers";
            case 'F':
                return "Fairly fine, Improving";
            case 'G':
                return "Fairly fine, Possibly showers early";
            case 'H':
                return "Fairly fine, Showers later";
            case 'I':
                return "Showery early, Improving";
            case 'J':
                return "Changeable, Improving";
            case 'K':
                return "Fairly Fine, Showers likely";
            case 'L':
                return "Rather Unsettled clearing later";
            case 'M':
                return "Unsettled, Probably improving";
            case 'N':
                return "Showery bright intervals";
            case 'O':
                return "Showery becoming unsettled";
            case 'P':
                return "Changeable some rain";
            case 'Q':
                return "Unsettled, Short fine intervals";
            case 'R':
                return "Unsettled, Rain later";
            case 'S':
                return "Unsettled, Rain at times";
            case 'T':
                return "Very Unsettled, Finer at times";
            case 'U':
                return "Rain at times, Worse later";
            case 'V':
                return "Rain at times, Becoming very unsettled";
            case 'W':
                return "Rain at Frequent Intervals";
            case 'X':
                return "Very unsettled, Rain";
            case 'Y':
                return "Stormy, Possibly improving";
            case 'Z':
                return "Stormy, Much rain";
            default:
                return "Unknown";
        }
    }

    /**
     * shifts the pressure by the wind direction, differently in each hemisphere
     */
    public int adjustForWind(int pressure, String wind, String hemisphere) {
        // Wind must be one of the eight lower-case abbreviations listed; anything else, such as
        // "north", leaves the pressure unchanged. Example: 1013 with a northern "s" wind returns
        // 993, while in the southern hemisphere "n" subtracts 20 and "s" adds 2.
        if (hemisphere.equals("northern")) {
            switch (wind) {
                case "e":
                    pressure--;
                    break;
                case "w":
                    pressure -= 6;
                    break;
                case "se":
                    pressure -= 11;
                    break;
                case "sw":
                    pressure -= 16;
                    break;
                case "s":
                    pressure -= 20;
                    break;
                case "nw":
                    pressure += 2;
                    break;
                case "ne":
                    pressure += 4;
                    break;
                case "n":
                    pressure += 8;
                    break;
                default:
                    break;
            }
        } else {
            switch (wind) {
                case "e":
                    pressure++;
                    break;
                case "w":
                    pressure += 2;
                    break;
                case "se":
                    pressure += 4;
                    break;
                case "sw":
                    pressure += 6;
                    break;
                case "s":
                    pressure += 2;
                    break;
                case "nw":
                    pressure -= 5;
                    break;
                case "ne":
                    pressure -= 10;
                    break;
                case "n":
                    pressure -= 20;
                    break;
                default:
                    break;
            }
        }
        return pressure;
    }
}
