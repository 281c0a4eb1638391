/*
 * Shows a calculator in an AlertDialog and hands the evaluated display text to a callback.
 * showCalculator inflates the layout and stores its buttons, display and context in static fields.
 * digitListener and keypadListener read those fields through the getters, so each new dialog
 * rebinds the state they share. The display shows × and ÷, which the answer key swaps for * and /
 * before evaluate reduces the text. Parenthesised groups pass through evaluateSimple, which
 * handles products and quotients with multiplyOrDivide and then sums with addOrSubtract or
 * negativeSum, all by rewriting the string. OK evaluates, prepends the result to a comma-joined
 * history of up to eight entries in default SharedPreferences, and then calls back.
 */
package valneria.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.utils.DecimalUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalculatorDialog {
    /**
     * Receives the display text when OK is pressed, after the text has been evaluated.
     */
    public interface ResultCallback { void onResult(String value); }

    /**
     * Set by showCalculator. The listeners use it for toasts, vibration, preferences and the
     * history dialog.
     */
    public static Context context;
    /**
     * Views bound by showCalculator. A later call overwrites them, so the listeners of any open
     * dialog act on the newest views.
     */
    public static Button button00, button0, button1, button2, button3;
    public static Button button4, button5, button6, button7, button8;
    public static Button button9, plusButton, minusButton, multiplyButton, divideButton;
    public static Button answerButton, historyButton, backspaceButton, clearButton, dotButton;
    public static Button saveButton, okButton;
    public static EditText display;
    /**
     * 1 once a dot has been typed in the current operand, otherwise 0. Operators, clear, answer,
     * history and deleting a dot reset it.
     */
    public static Integer dotPressed = 0;
    /**
     * The last index picked in the history list, or -1 until an entry is chosen.
     */
    public static int selectedIndex = -1;
    public static Intent resultIntent;

    public static Button getButton00() { return button00; }
    public static Button getButton0() { return button0; }
    public static Button getButton1() { return button1; }
    public static Button getButton2() { return button2; }
    public static Button getButton3() { return button3; }
    public static Button getButton4() { return button4; }
    public static Button getButton5() { return button5; }
    public static Button getButton6() { return button6; }
    public static Button getButton7() { return button7; }
    public static Button getButton8() { return button8; }
    public static Button getButton9() { return button9; }
    public static Button getPlusButton() { return plusButton; }
    public static Button getMinusButton() { return minusButton; }
    public static Button getMultiplyButton() { return multiplyButton; }
    public static Button getDivideButton() { return divideButton; }
    public static Button getAnswerButton() { return answerButton; }
    public static Button getHistoryButton() { return historyButton; }
    public static Button getBackspaceButton() { return backspaceButton; }
    public static Button getClearButton() { return clearButton; }
    public static Button getDotButton() { return dotButton; }
    public static Button getSaveButton() { return saveButton; }
    public static Button getOkButton() { return okButton; }
    public static EditText getDisplay() { return display; }
    public static Integer getDotPressed() { return dotPressed; }
    public static int getSelectedIndex() { return selectedIndex; }
    public static Integer setDotPressed(Integer val) { dotPressed = val; return val; }
    public static int setSelectedIndex(int val) { selectedIndex = val; return val; }
    public static Float echoFloat(Float inputParameter) { return inputParameter; }

    /**
     * Handles a sum whose first operand is negative, as matched by evaluateSimple. It drops the
     * leading minus, flips the single operator, computes, and then negates. Example: "-3+5"
     * becomes "3-5", giving -2, which is returned as 2. "-3-5" becomes "3+5", giving 8, which is
     * returned as -8.
     */
    public static String negativeSum(String rawSubTerm) {
        String subTerm = rawSubTerm.substring(1);

        if (subTerm.contains("+"))
            subTerm = subTerm.replace("+", "-");
        else
            subTerm = subTerm.replace("-", "+");

        subTerm = addOrSubtract(subTerm);

        if (subTerm.startsWith("-"))
            subTerm = subTerm.substring(1);
        else
            subTerm = "-" + subTerm;

        return subTerm;
    }

    /**
     * Only the first two terms are used, so callers pass one binary operation at a time. With
     * fewer than two terms the input comes back unchanged. Results are plain decimals without
     * an exponent, for example "8.0" or "10000000". Double.valueOf throws NumberFormatException on a
     * term such as "" or "1.2.3".
     */
    public static String addOrSubtract(String subTerm) {
        double answer = 0;
        String[] terms;

        // Without a + the split is on -, so "5-3" gives the terms 5 and 3. A leading minus would
        // leave an empty first term, which is why negativeSum strips it before calling.
        if (subTerm.contains("+"))
            terms = subTerm.split("\\+");
        else
            terms = subTerm.split("\\-");

        if (terms.length < 2) return subTerm;

        double t0 = Double.valueOf(terms[0]);
        double t1 = Double.valueOf(terms[1]);
        if (subTerm.contains("+")) answer = t0 + t1;
        else answer = t0 - t1;

        return DecimalUtils.plainString(answer);
    }

    /**
     * Computes one product or quotient from a match such as "6*-2" or "6/-2". Splitting on the
     * operator leaves the sign on the second term, giving -12 or -3. With fewer than two terms the
     * input comes back unchanged. Dividing by zero yields a double Infinity or NaN rather than an
     * exception.
     */
    public static String multiplyOrDivide(String subTerm) {
        double answer = 0;
        String[] terms;
        if (subTerm.contains("*"))
            terms = subTerm.split("\\*");
        else
            terms = subTerm.split("/");

        if (terms.length < 2) return subTerm;

        double t0 = Double.valueOf(terms[0]);
        double t1 = Double.valueOf(terms[1]);
        if (subTerm.contains("*")) answer = t0 * t1;
        else answer = t0 / t1;

        return DecimalUtils.plainString(answer);
    }

    /**
     * Accepts only digits, parentheses, + - * / and dots. Any other character, including × and ÷,
     * returns the input unchanged, so callers must convert those first. Innermost parenthesised
     * groups are reduced and spliced back until none remain, and then the rest is reduced. For
     * "(2*(3+1))", (3+1) is reduced first, then (2*4). A NumberFormatException's message is
     * returned in place of a result, and the answer button tests it with DecimalUtils.isNumeric.
     */
    public static String evaluate(String expression) {
        if (!Pattern.matches("[\\(\\)\\d\\+\\-\\*/\\.]*", expression)) return expression;

        expression = expression.replaceAll("\\s", "");

        try {
            Pattern pattern = Pattern.compile("\\([\\d\\.\\+\\-\\*/]+\\)");

            while (pattern.matcher(expression).find()) {
                Matcher matcher = pattern.matcher(expression);

                while (matcher.find()) {
                    String match = matcher.group();
                    // indexOf finds the first occurrence of the matched text, so identical groups
                    // are replaced from left to right. The outer loop rescans the changed string.
                    int start = expression.indexOf(match);
                    int end = start + match.length();
                    String simplifiedMatch = evaluateSimple(match);
                    expression = expression.substring(0, start) + simplifiedMatch + expression.substring(end);
                }
            }

            String simplifiedExpression = evaluateSimple(expression);
            return simplifiedExpression;

        } catch (NumberFormatException e) {
            return e.getMessage();
        }
    }

    /**
     * Reduces a parenthesis-free expression. Every * or / pair is reduced first, leftmost first,
     * and then every + or - pair, so products bind tighter and both levels are left-associative.
     * Example: "2+3*-4" becomes "2+-12", then "2-12", then -10.
     */
    public static String evaluateSimple(String expr) {
        // Strips the one outer pair of parentheses left by evaluate's group match.
        expr = expr.replaceAll("(^\\()|(\\)$)", "");

        // A product or quotient whose right operand may be negative, such as "3*-4".
        Pattern pattern = Pattern.compile("[\\d\\.]+(\\*|\\/)\\-?[\\d\\.]+");

        while (pattern.matcher(expr).find()) {
            Matcher matcher = pattern.matcher(expr);
            if (matcher.find()) {
                String match = matcher.group();
                int start = expr.indexOf(match);
                int end = start + match.length();
                String simplifiedMatch = multiplyOrDivide(match);
                expr = expr.substring(0, start) + simplifiedMatch + expr.substring(end);
                // Normalises the sign pairs a negative result leaves behind. For "-2*-3" the match
                // "2*-3" gives -6, the text becomes "--6", and dropping the leading "--" leaves 6.
                expr = expr.replace("+-", "-").replaceAll("^--", "").replace("--", "+");
            }
        }

        // A minus is taken as a sign only at the very start, where it marks a negative first
        // operand; anywhere else it is an operator. Example: "10-2-3" reduces "10-2" to 8, then
        // "8-3" to 5.
        pattern = Pattern.compile("(^\\-)?[\\d\\.]+(\\+|\\-)[\\d\\.]+");

        // The loop ends once no operator is followed by a number, so a lone "-10" is returned as
        // it stands.
        while (pattern.matcher(expr).find()) {
            Matcher matcher = pattern.matcher(expr);

            if (matcher.find()) {
                String match = matcher.group();
                int start = expr.indexOf(match);
                int end = start + match.length();

                String simplifiedMatch;
                if (match.startsWith("-"))
                    simplifiedMatch = negativeSum(match);
                else
                    simplifiedMatch = addOrSubtract(match);

                expr = expr.substring(0, start) + simplifiedMatch + expr.substring(end);
            }
        }

        return expr;
    }

    /**
     * A display of "0" or "00" is cleared first, so the digit replaces the placeholder rather than
     * following it. At the 24-character cap a toast is shown and nothing is added. "00" is never
     * appended to an empty display, so pressing 00 on "0" leaves the display empty.
     */
    public static View.OnClickListener digitListener = new View.OnClickListener() {
        @Override
        public void onClick(View source) {
            if (getDisplay().getText().toString().equalsIgnoreCase("0")) {
                getDisplay().setText("");
            }
            if (getDisplay().getText().toString().equalsIgnoreCase("00")) {
                getDisplay().setText("");
            }

            if (getDisplay().getText().length() < 24) {
                if (source == getButton00()) {
                    if (!getDisplay().getText().toString().equalsIgnoreCase("")) {
                        getDisplay().append("00");
                    }
                }
                if (source == getButton0()) { getDisplay().append("0"); }
                if (source == getButton1()) { getDisplay().append("1"); }
                if (source == getButton2()) { getDisplay().append("2"); }
                if (source == getButton3()) { getDisplay().append("3"); }
                if (source == getButton4()) { getDisplay().append("4"); }
                if (source == getButton5()) { getDisplay().append("5"); }
                if (source == getButton6()) { getDisplay().append("6"); }
                if (source == getButton7()) { getDisplay().append("7"); }
                if (source == getButton8()) { getDisplay().append("8"); }
                if (source == getButton9()) { getDisplay().append("9"); }
            } else {
                main.showToast(context, context.getResources().getString(R.string.calc_maxsize), false);
            }

            // Vibrates on every press, including presses the cap blocks.
            if (main.vibrateEnabled) {
                Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(main.vibrateDuration);
            }
        }
    };

    /**
     * Handles every non-digit key in a single pass. Answer, history and clear return early. Dot,
     * backspace and save fall through to the "0" check and the operator appends at the end, each
     * of which matches only its own button.
     */
    public static View.OnClickListener keypadListener = new View.OnClickListener() {
        @Override
        public void onClick(View source) {
            if (main.vibrateEnabled) {
                Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(main.vibrateDuration);
            }

            if (source == getDotButton()) {
                // A dot is appended only when the flag is clear and the current operand (the text
                // after the last operator) holds no dot yet.
                if (getDotPressed() == 0) {
                    // The greedy pattern removes everything up to the last operator. For "12.5+3"
                    // it leaves "3", so a dot is added, giving "12.5+3.".
                    if (getDisplay().getText().toString().replaceAll("^.*[-+×÷]", "").indexOf(".") < 0) {
                        getDisplay().append(".");
                        setDotPressed(1);
                    }
                }
            }

            if (source == getBackspaceButton() && getDisplay().getText().length() > 0) {
                // The last character is checked before it is deleted, so that removing a dot lets
                // a new one be typed.
                CharSequence s = getDisplay().getText().subSequence(getDisplay().getText().length() - 1, getDisplay().getText().length());
                if (s.toString().equalsIgnoreCase(".")) {
                    setDotPressed(0);
                }
                getDisplay().setText(getDisplay().getText().subSequence(0, getDisplay().getText().length() - 1));
            }

            if (source == getAnswerButton()) {
                // 顯示最後計算結果
                getDisplay().setText(getDisplay().getText().toString().replace("÷", "/"));
                getDisplay().setText(getDisplay().getText().toString().replace("×", "*"));
                try {
                    String value = evaluate(getDisplay().getText().toString());
                    // A failed evaluation, whether it returns an exception message or the
                    // unchanged input, shows 0.
                    if (DecimalUtils.isNumeric(value))
                        getDisplay().setText(value);
                    else
                        getDisplay().setText("0");
                } catch (Exception ex) {
                    getDisplay().setText("0");
                    ex.printStackTrace();
                }

                float tmp = 0;
                echoFloat(tmp);
                // The result may contain a dot; the operand check in the dot branch still stops a
                // second one.
                setDotPressed(0);
                return;
            }

            if (source == getHistoryButton()) {
                setDotPressed(0);

                List<String> s = new ArrayList<String>();
                // History is one comma-joined string. The leading comma written on save yields an
                // empty first piece, which is skipped here.
                String h = PreferenceManager.getDefaultSharedPreferences(context).getString("keyCALC", "");
                String[] a = h.split(",");
                for (int i=0; i < a.length; i++) {
                    if (!a[i].equalsIgnoreCase("")) {
                        s.add (a[i]);
                    }
                }

                final CharSequence[] items = s.toArray(new String[s.size()]);
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                // -1 means no entry is preselected. The picked entry is appended, and a "0" or
                // "00" placeholder is replaced just as a digit would replace it.
                dialog.setSingleChoiceItems(items, -1, (d, n) -> {
                    setSelectedIndex(n);

                    if (getSelectedIndex() != -1) {
                        if (getDisplay().getText().toString().equalsIgnoreCase("0")) {
                            getDisplay().setText("");
                        }
                        if (getDisplay().getText().toString().equalsIgnoreCase("00")) {
                            getDisplay().setText("");
                        }

                        getDisplay().append(items[getSelectedIndex()]);
                    }

                    d.cancel();
                });

                dialog.setTitle(context.getResources().getString(R.string.calc_history));
                dialog.setNegativeButton("Cancel", (d, n) -> d.cancel());
                dialog.create().show();
                return;
            }

            if (source == getClearButton()) {
                setDotPressed(0);
                // The next digit or operator replaces this 0.
                getDisplay().setText("0");
                return;
            }

            getOkButton();

            if (source == getSaveButton()) {
                // Evaluates first through the answer branch, then stores the result in history the
                // same way the OK button does.
                getAnswerButton().performClick();

                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                String h = String.valueOf(settings.getString("keyCALC", ""));
                // The stored string already starts with a comma: ",a,b" plus "x" is saved as ",x,a,b".
                h = getDisplay().getText().toString() + h;
                // Splitting "x,a,b" gives three pieces. Only the first eight are kept, newest
                // first.
                String []hh = h.split(",");

                // keep only the latest 8 history entries
                h = "";
                for (int i=0; i < hh.length; i++) {
                    if (i < 8) {
                        h = h + "," + hh[i];
                    }
                }

                SharedPreferences.Editor editor = settings.edit();
                editor.putString("keyCALC", h);
                editor.commit();

                resultIntent.putExtra("Number", getDisplay().getText().toString());
            }

            // An operator typed on a "0" display starts from empty text, so pressing + there gives
            // "+". This also runs after backspace, so a backspace that leaves "0" empties the
            // display.
            if (getDisplay().getText().toString().equalsIgnoreCase("0")) {
                getDisplay().setText("");
            }

            // Operators are appended without looking at the previous character, and each one
            // resets the dot flag for the new operand.
            if (source == getPlusButton()) {
                getDisplay().append("+"); setDotPressed(0);
            }
            if (source == getMinusButton()) {
                getDisplay().append("-"); setDotPressed(0);
            }
            if (source == getMultiplyButton()) {
                getDisplay().append("×"); setDotPressed(0);
            }
            if (source == getDivideButton()) {
                getDisplay().append("÷"); setDotPressed(0);
            }
        }
    };

    /**
     * Inflates the layout, stores its views in the static fields the listeners read, and opens the
     * dialog with initialValue in the display.
     */
    public static void showCalculator(Context ctx, String initialValue, ResultCallback callback) {
        context = ctx;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View v = inflater.inflate(R.layout.dialog_calculator, null);

        button00 = (Button)v.findViewById(R.id.calc00);
        button0 = (Button)v.findViewById(R.id.calc0);
        button1 = (Button)v.findViewById(R.id.calc1);
        button2 = (Button)v.findViewById(R.id.calc2);
        button3 = (Button)v.findViewById(R.id.calc3);
        button4 = (Button)v.findViewById(R.id.calc4);
        button5 = (Button)v.findViewById(R.id.calc5);
        button6 = (Button)v.findViewById(R.id.calc6);
        button7 = (Button)v.findViewById(R.id.calc7);
        button8 = (Button)v.findViewById(R.id.calc8);
        button9 = (Button)v.findViewById(R.id.calc9);

        button00.setOnClickListener(digitListener);
        button0.setOnClickListener(digitListener);
        button1.setOnClickListener(digitListener);
        button2.setOnClickListener(digitListener);
        button3.setOnClickListener(digitListener);
        button4.setOnClickListener(digitListener);
        button5.setOnClickListener(digitListener);
        button6.setOnClickListener(digitListener);
        button7.setOnClickListener(digitListener);
        button8.setOnClickListener(digitListener);
        button9.setOnClickListener(digitListener);

        dotButton = (Button)v.findViewById(R.id.calcDot);
        plusButton = (Button)v.findViewById(R.id.calcPlus);
        minusButton = (Button)v.findViewById(R.id.calcMin);
        multiplyButton = (Button)v.findViewById(R.id.calcX);
        divideButton = (Button)v.findViewById(R.id.calcDiv);
        answerButton = (Button)v.findViewById(R.id.calcAns);
        historyButton = (Button)v.findViewById(R.id.calcDel);
        backspaceButton = (Button)v.findViewById(R.id.calcBK);
        clearButton = (Button)v.findViewById(R.id.calcClr);

        plusButton.setOnClickListener(keypadListener);
        minusButton.setOnClickListener(keypadListener);
        multiplyButton.setOnClickListener(keypadListener);
        divideButton.setOnClickListener(keypadListener);
        answerButton.setOnClickListener(keypadListener);
        historyButton.setOnClickListener(keypadListener);
        backspaceButton.setOnClickListener(keypadListener);
        clearButton.setOnClickListener(keypadListener);
        dotButton.setOnClickListener(keypadListener);

        display = (EditText)v.findViewById(R.id.panel);
        display.setText(initialValue);
        // The flag is static, so a dot typed in an earlier dialog is cleared for this one.
        setDotPressed(0);

        new AlertDialog.Builder(ctx)
                .setView(v)
                .setPositiveButton("OK", (dialog, which) -> {
                    // Clicking the answer button runs the same evaluation as pressing it, so the
                    // callback gets the evaluated text, or 0 if evaluation fails.
                    answerButton.performClick();

                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                    String h = String.valueOf(settings.getString("keyCALC", ""));
                    h = display.getText().toString() + h;

                    // Same trimming as the save branch.
                    String[] hh = h.split(",");
                    h = "";
                    for (int i = 0; i < hh.length; i++) {
                        if (i < 8) {
                            h = h + "," + hh[i];
                        }
                    }

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("keyCALC", h);
                    editor.commit();

                    // Called after the history is saved. A null callback would throw here.
                    callback.onResult(display.getText().toString());
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    // Cancel only vibrates. The dialog closes and the callback is not called.
                    if (main.vibrateEnabled) {
                        Vibrator vb = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
                        vb.vibrate(main.vibrateDuration);
                    }
                })
                .show();
    }
}
