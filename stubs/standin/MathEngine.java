// A stand-in for the app's server, which can't be had: the small math engine behind the
// stand-in's /pub_api/solution and /pub_api/graph/plottingInfo answers. It reads one-variable
// expressions and equations in x (plain text or simple LaTeX), evaluates them and finds roots.
package standin;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns text into nested Fn lambdas. parse first rewrites LaTeX commands and braces into plain
 * operators with normalizeLatex, then splits on a single '=' and hands each side to a
 * recursive-descent Reader, whose usesX flag records whether x appeared. A true equation becomes
 * lhs minus rhs, so roots finds its solutions by scanning 2000 steps for sign changes and
 * bisecting each one. format and round shorten results to 10 significant digits.
 */
final class MathEngine {

    /** A parsed expression in x. */
    interface Fn {
        double at(double x);
    }

    /** A parsed input: an expression, or an equation lhs = rhs (kept as lhs - rhs). */
    static final class Parsed {
        final String input;
        final String normalized;
        final boolean equation;
        /** True when the equation reads "y = f(x)" or "f(x) = ...", so it is a plain function. */
        final boolean function;
        final boolean usesX;
        final Fn fn;

        Parsed(String input, String normalized, boolean equation, boolean function, boolean usesX, Fn fn) {
            this.input = input;
            this.normalized = normalized;
            this.equation = equation;
            this.function = function;
            this.usesX = usesX;
            this.fn = fn;
        }
    }

    static final class ParseError extends Exception {
        private static final long serialVersionUID = 1L;

        ParseError(String message) {
            super(message);
        }
    }

    private MathEngine() {
    }

    /** Parses an expression or equation; throws ParseError when it cannot be read. */
    static Parsed parse(String input) throws ParseError {
        if (input == null || input.trim().isEmpty()) {
            throw new ParseError("empty input");
        }
        String text = normalizeLatex(input.trim());
        int eq = text.indexOf('=');
        if (eq < 0) {
            Reader r = new Reader(text);
            Fn fn = r.parseAll();
            return new Parsed(input, text, false, false, r.usesX, fn);
        }
        if (text.indexOf('=', eq + 1) >= 0) {
            throw new ParseError("more than one '='");
        }
        String lhs = text.substring(0, eq).trim();
        String rhs = text.substring(eq + 1).trim();
        // "y = ..." and "f(x) = ..." define a function of x to plot.
        if (lhs.equals("y") || lhs.matches("[a-zA-Z]\\(x\\)")) {
            Reader r = new Reader(rhs);
            Fn fn = r.parseAll();
            return new Parsed(input, rhs, false, true, r.usesX, fn);
        }
        Reader left = new Reader(lhs);
        Fn l = left.parseAll();
        Reader right = new Reader(rhs);
        Fn rr = right.parseAll();
        return new Parsed(input, lhs + "=" + rhs, true, false, left.usesX || right.usesX, x -> l.at(x) - rr.at(x));
    }

    /** The real roots of fn within [from, to], found by sign changes and bisection. */
    static List<Double> roots(Fn fn, double from, double to) {
        List<Double> found = new ArrayList<>();
        int steps = 2000;
        double h = (to - from) / steps;
        double prevX = from;
        double prevY = fn.at(prevX);
        for (int i = 1; i <= steps; i++) {
            double x = from + i * h;
            double y = fn.at(x);
            if (prevY == 0.0) {
                addRoot(found, prevX);
            } else if (Double.isFinite(prevY) && Double.isFinite(y) && (prevY < 0) != (y < 0) && y != 0.0) {
                double a = prevX;
                double b = x;
                double fa = prevY;
                for (int k = 0; k < 80; k++) {
                    double m = (a + b) / 2;
                    double fm = fn.at(m);
                    if (fm == 0.0) {
                        a = m;
                        b = m;
                        break;
                    }
                    if ((fa < 0) == (fm < 0)) {
                        a = m;
                        fa = fm;
                    } else {
                        b = m;
                    }
                }
                double root = (a + b) / 2;
                // A sign change across a pole (1/x) is not a root.
                double fr = fn.at(root);
                if (Double.isFinite(fr) && Math.abs(fr) < 1e-6) {
                    addRoot(found, root);
                }
            }
            prevX = x;
            prevY = y;
        }
        if (prevY == 0.0) {
            addRoot(found, prevX);
        }
        return found;
    }

    private static void addRoot(List<Double> found, double x) {
        for (double r : found) {
            if (Math.abs(r - x) < 1e-7) {
                return;
            }
        }
        found.add(x);
    }

    /** A short decimal form: 10 significant digits, integers without a fraction. */
    static String format(double v) {
        if (Double.isNaN(v)) {
            return "undefined";
        }
        if (Double.isInfinite(v)) {
            return v > 0 ? "infinity" : "-infinity";
        }
        if (Math.abs(v) < 1e-12) {
            return "0";
        }
        BigDecimal d = new BigDecimal(v).round(new MathContext(10)).stripTrailingZeros();
        return d.toPlainString();
    }

    /** Rounds to 10 significant digits for JSON numbers. */
    static double round(double v) {
        if (!Double.isFinite(v) || Math.abs(v) < 1e-12) {
            return Double.isFinite(v) ? 0.0 : v;
        }
        return new BigDecimal(v).round(new MathContext(10)).doubleValue();
    }

    // ---- LaTeX to plain text ----

    static String normalizeLatex(String s) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '\\') {
                int j = i + 1;
                while (j < s.length() && Character.isLetter(s.charAt(j))) {
                    j++;
                }
                String cmd = s.substring(i + 1, j);
                if (j == i + 1 && j < s.length()) {
                    // "\ ", "\," and the like are spacing.
                    i = j + 1;
                    continue;
                }
                i = j;
                switch (cmd) {
                    case "left":
                    case "right":
                    case "displaystyle":
                        break;
                    case "cdot":
                    case "times":
                        out.append('*');
                        break;
                    case "div":
                        out.append('/');
                        break;
                    case "frac":
                    case "dfrac":
                    case "tfrac": {
                        int[] end = new int[1];
                        String a = group(s, i, end);
                        String b = group(s, end[0], end);
                        i = end[0];
                        out.append("((").append(normalizeLatex(a)).append(")/(").append(normalizeLatex(b)).append("))");
                        break;
                    }
                    case "sqrt": {
                        int[] end = new int[1];
                        String a = group(s, i, end);
                        i = end[0];
                        out.append("sqrt(").append(normalizeLatex(a)).append(")");
                        break;
                    }
                    default:
                        // \pi, \sin, \ln, \theta ... keep the name.
                        out.append(' ').append(cmd).append(' ');
                }
                continue;
            }
            if (c == '{') {
                out.append('(');
            } else if (c == '}') {
                out.append(')');
            } else {
                out.append(c);
            }
            i++;
        }
        return out.toString().trim();
    }

    /** Reads a {...} group (or one character) starting at i, skipping spaces. */
    private static String group(String s, int i, int[] end) {
        while (i < s.length() && s.charAt(i) == ' ') {
            i++;
        }
        if (i >= s.length()) {
            end[0] = i;
            return "";
        }
        if (s.charAt(i) != '{') {
            end[0] = i + 1;
            return s.substring(i, i + 1);
        }
        int depth = 0;
        for (int j = i; j < s.length(); j++) {
            char c = s.charAt(j);
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) {
                    end[0] = j + 1;
                    return s.substring(i + 1, j);
                }
            }
        }
        end[0] = s.length();
        return s.substring(i + 1);
    }

    // ---- recursive-descent reader ----

    private static final class Reader {
        private final String s;
        private int p;
        boolean usesX;

        Reader(String s) {
            this.s = s;
        }

        Fn parseAll() throws ParseError {
            skip();
            if (p >= s.length()) {
                throw new ParseError("empty expression");
            }
            Fn f = expr();
            skip();
            if (p < s.length()) {
                throw new ParseError("unexpected '" + s.charAt(p) + "' at " + p);
            }
            return f;
        }

        private void skip() {
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) {
                p++;
            }
        }

        private boolean eat(char c) {
            skip();
            if (p < s.length() && s.charAt(p) == c) {
                p++;
                return true;
            }
            return false;
        }

        private Fn expr() throws ParseError {
            Fn left = term();
            while (true) {
                if (eat('+')) {
                    Fn a = left;
                    Fn b = term();
                    left = x -> a.at(x) + b.at(x);
                } else if (eat('-') || eat('\u2212')) {
                    Fn a = left;
                    Fn b = term();
                    left = x -> a.at(x) - b.at(x);
                } else {
                    return left;
                }
            }
        }

        private Fn term() throws ParseError {
            Fn left = unary();
            while (true) {
                if (eat('*') || eat('\u00d7') || eat('\u00b7')) {
                    Fn a = left;
                    Fn b = unary();
                    left = x -> a.at(x) * b.at(x);
                } else if (eat('/') || eat('\u00f7')) {
                    Fn a = left;
                    Fn b = unary();
                    left = x -> a.at(x) / b.at(x);
                } else if (startsPrimary()) {
                    // Implicit product: 2x, 3(x+1), x sin x.
                    Fn a = left;
                    Fn b = power();
                    left = x -> a.at(x) * b.at(x);
                } else {
                    return left;
                }
            }
        }

        private boolean startsPrimary() {
            skip();
            if (p >= s.length()) {
                return false;
            }
            char c = s.charAt(p);
            return Character.isLetterOrDigit(c) || c == '(' || c == '.' || c == '\u03c0';
        }

        private Fn unary() throws ParseError {
            if (eat('-') || eat('\u2212')) {
                Fn a = unary();
                return x -> -a.at(x);
            }
            if (eat('+')) {
                return unary();
            }
            return power();
        }

        private Fn power() throws ParseError {
            Fn base = postfix(primary());
            if (eat('^')) {
                Fn e = unary();
                return x -> Math.pow(base.at(x), e.at(x));
            }
            return base;
        }

        private Fn postfix(Fn f) {
            while (eat('!')) {
                Fn a = f;
                f = x -> factorial(a.at(x));
            }
            return f;
        }

        private Fn primary() throws ParseError {
            skip();
            if (p >= s.length()) {
                throw new ParseError("expression ends too early");
            }
            char c = s.charAt(p);
            if (c == '(') {
                p++;
                Fn f = expr();
                if (!eat(')')) {
                    throw new ParseError("missing ')'");
                }
                return f;
            }
            if (c == '|') {
                p++;
                Fn f = expr();
                if (!eat('|')) {
                    throw new ParseError("missing '|'");
                }
                return x -> Math.abs(f.at(x));
            }
            if (Character.isDigit(c) || c == '.') {
                int start = p;
                while (p < s.length() && (Character.isDigit(s.charAt(p)) || s.charAt(p) == '.')) {
                    p++;
                }
                String num = s.substring(start, p);
                final double v;
                try {
                    v = Double.parseDouble(num);
                } catch (NumberFormatException e) {
                    throw new ParseError("bad number '" + num + "'");
                }
                return x -> v;
            }
            if (c == '\u03c0') {
                p++;
                return x -> Math.PI;
            }
            if (Character.isLetter(c)) {
                int start = p;
                while (p < s.length() && Character.isLetter(s.charAt(p))) {
                    p++;
                }
                String word = s.substring(start, p);
                return word(word, start);
            }
            throw new ParseError("unexpected '" + c + "' at " + p);
        }

        /** A run of letters: a function name, a constant, x, or a product of those (2xy-style). */
        private Fn word(String word, int start) throws ParseError {
            String name = word.toLowerCase(Locale.ROOT);
            switch (name) {
                case "x":
                    usesX = true;
                    return x -> x;
                case "pi":
                    return x -> Math.PI;
                case "e":
                    return x -> Math.E;
                default:
                    break;
            }
            if (isFunction(name)) {
                Fn arg;
                skip();
                if (p < s.length() && s.charAt(p) == '(') {
                    arg = postfix(primary());
                } else {
                    arg = unary();
                }
                return apply(name, arg);
            }
            // "xx", "2pix": split a run into known names from the left.
            for (int len = word.length() - 1; len >= 1; len--) {
                String head = word.substring(0, len).toLowerCase(Locale.ROOT);
                if (head.equals("x") || head.equals("pi") || head.equals("e") || isFunction(head)) {
                    p = start + len;
                    return word(word.substring(0, len), start);
                }
            }
            throw new ParseError("unknown name '" + word + "'");
        }

        private static boolean isFunction(String n) {
            switch (n) {
                case "sin": case "cos": case "tan": case "cot": case "sec": case "csc":
                case "asin": case "acos": case "atan": case "arcsin": case "arccos": case "arctan":
                case "sinh": case "cosh": case "tanh":
                case "sqrt": case "ln": case "log": case "exp": case "abs":
                    return true;
                default:
                    return false;
            }
        }

        private static Fn apply(String n, Fn a) {
            switch (n) {
                case "sin": return x -> Math.sin(a.at(x));
                case "cos": return x -> Math.cos(a.at(x));
                case "tan": return x -> Math.tan(a.at(x));
                case "cot": return x -> 1 / Math.tan(a.at(x));
                case "sec": return x -> 1 / Math.cos(a.at(x));
                case "csc": return x -> 1 / Math.sin(a.at(x));
                case "asin": case "arcsin": return x -> Math.asin(a.at(x));
                case "acos": case "arccos": return x -> Math.acos(a.at(x));
                case "atan": case "arctan": return x -> Math.atan(a.at(x));
                case "sinh": return x -> Math.sinh(a.at(x));
                case "cosh": return x -> Math.cosh(a.at(x));
                case "tanh": return x -> Math.tanh(a.at(x));
                case "sqrt": return x -> Math.sqrt(a.at(x));
                case "ln": return x -> Math.log(a.at(x));
                case "log": return x -> Math.log10(a.at(x));
                case "exp": return x -> Math.exp(a.at(x));
                default: return x -> Math.abs(a.at(x));
            }
        }

        private static double factorial(double v) {
            if (v < 0 || v != Math.floor(v) || v > 170) {
                return Double.NaN;
            }
            double r = 1;
            for (int i = 2; i <= (int) v; i++) {
                r *= i;
            }
            return r;
        }
    }
}
