/*
 * A calculator keypad widget that builds an arithmetic expression as text in an EditText and
 * evaluates it. Digit keys go through digitListener and all other keys through clickListener.
 * Together they append symbols, edit the text and keep dotCount, which records whether the number
 * being typed already has a point, in step with it. ansState drives the Ans key: after an operator
 * it shows "=" and evaluates, otherwise it shows "OK" and hands the shown value to the listener's
 * onConfirm. Evaluation swaps the display signs × and ÷ for * and /, and evaluateExpression then
 * reduces the string by repeated regex match and replace: innermost parentheses first, then
 * multiplication and division, then addition and subtraction.
 */
package valneria.view;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.utils.DecimalUtils;
import valneria.utils.PrefUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CWCalcuaotrView extends LinearLayout {
    public EditText display ;
    public Button button00,button0,button1,button2,button3,button4,button5,button6,button7,button8,button9,buttonDot,buttonPlus,buttonMinus,buttonMultiply,buttonDivide,buttonAns,buttonBackspace,buttonClear;
    public Context context;
    /**
     * 1 while the current number already has a decimal point, else 0; reset by operators and clear,
     * and recomputed by setValue, backspace and evaluation.
     */
    public Integer dotCount = 0;

    /**
     * onInput gets the display text after each key except Ans, onResult gets the text after an
     * evaluation, and onConfirm gets the text when OK is pressed.
     */
    public interface CalcListener
    {
        void onInput(String value);
        void onResult(String value);
        void onConfirm(String value);
    }

    /**
     * Equle means an operator was typed since the last value, so the key evaluates; Ans means the
     * display holds a value to confirm.
     */
    public enum AnsState {Equle,Ans};
    public AnsState ansState = AnsState.Ans;

    public CalcListener listener;
    public CWCalcuaotrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout as the widget's children, which
        // bindViews then looks up.
        View view = inflater.inflate(R.layout.view_calculator, this);
        this.context = context;
        bindViews(context,view);
    }

    public void bindViews(Context context,View view)
    {
        this.context = context;

        display = (EditText) view.findViewById(R.id.panel);

        button00 = (Button)  view.findViewById(R.id.calc00);
        button0 = (Button)  view.findViewById(R.id.calc0);
        button1 = (Button)  view.findViewById(R.id.calc1);
        button2 = (Button)  view.findViewById(R.id.calc2);
        button3 = (Button)  view.findViewById(R.id.calc3);
        button4 = (Button)  view.findViewById(R.id.calc4);
        button5 = (Button)  view.findViewById(R.id.calc5);
        button6 = (Button)  view.findViewById(R.id.calc6);
        button7 = (Button)  view.findViewById(R.id.calc7);
        button8 = (Button)  view.findViewById(R.id.calc8);
        button9 = (Button)  view.findViewById(R.id.calc9);
        // The eleven digit keys share one listener, which tells them apart by comparing view
        // references.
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

        buttonDot = (Button)  view.findViewById(R.id.calcDot);
        buttonPlus = (Button)  view.findViewById(R.id.calcPlus);
        buttonMinus = (Button)  view.findViewById(R.id.calcMin);
        buttonMultiply = (Button)  view.findViewById(R.id.calcX);
        buttonDivide = (Button)  view.findViewById(R.id.calcDiv);
        buttonAns = (Button)  view.findViewById(R.id.calcAns);
        buttonBackspace  = (Button)  view.findViewById(R.id.calcBK);
        buttonClear  = (Button)  view.findViewById(R.id.calcClr);

        // The remaining eight keys share clickListener in the same way.
        buttonPlus.setOnClickListener(clickListener);
        buttonMinus.setOnClickListener(clickListener);
        buttonMultiply.setOnClickListener(clickListener);
        buttonDivide.setOnClickListener(clickListener);
        buttonAns.setOnClickListener(clickListener);
        buttonBackspace.setOnClickListener(clickListener);
        buttonClear.setOnClickListener(clickListener);
        buttonDot.setOnClickListener(clickListener);
    }

    public void setOnCalcCliccListener(CalcListener listener){
        this.listener = listener;
    }

    public void  setValue( String value){
        // A value PrefUtils.isEmpty accepts shows as "0". dotCount comes from the trailing number,
        // so "12+3.5" gives 1 and a further dot is refused, and state Ans makes the next Ans press
        // confirm rather than evaluate.
        if (PrefUtils.isEmpty(value))
            display.setText("0");
        else
            display.setText(value);
        dotCount = dotsInLastNumber(display.getText().toString());
        setAnsState(AnsState.Ans);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each key press vibrates when the app-wide flag is on.
            if(main.vibrateEnabled){
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(main.vibrateDuration);
            }
            // The dot is added only when the current number has none, and no zero is put in front,
            // so after "5+" the display reads "5+.".
            if (view == buttonDot && dotCount == 0){
                display.append(".");
                dotCount = 1;
            }
            // Backspace on empty text does nothing; otherwise the last character goes and dotCount
            // is recomputed from what remains, so "1.5+" becomes "1.5" with dotCount 1.
            if (view == buttonBackspace && display.getText().length() > 0){
                if (display.getText().subSequence(display.getText().length()-1,display.getText().length()).toString().equalsIgnoreCase("."))
                    dotCount = 0;
                display.setText(display.getText().subSequence(0,display.getText().length()-1));
                dotCount = dotsInLastNumber(display.getText().toString());
            }
            // Clear resets the text and dotCount but leaves ansState as it was.
            if (view == buttonClear){
                dotCount = 0;
                display.setText("0");
            }
            // Each operator starts a new number, so a dot is allowed again, and it turns the Ans
            // key into "=".
            if (view == buttonPlus){
                display.append("+");
                dotCount = 0;
                setAnsState(AnsState.Equle);
            }
            if (view == buttonMinus){
                display.append("-");
                dotCount = 0;
                setAnsState(AnsState.Equle);
            }
            if (view == buttonMultiply){
                display.append("×");
                dotCount = 0;
                setAnsState(AnsState.Equle);
            }
            if (view == buttonDivide){
                display.append("÷");
                dotCount = 0;
                setAnsState(AnsState.Equle);
            }

            if (view == buttonAns){

                 if (ansState == AnsState.Equle){
                     // The display signs are swapped for the ASCII operators that
                     // evaluateExpression accepts; any other character makes it return the text
                     // unevaluated.
                     display.setText(display.getText().toString().replace("÷","/"));
                     display.setText(display.getText().toString().replace("×","*"));
                     float result = 0;
                     // Any exception while evaluating or parsing leaves result at 0, which is then
                     // formatted and shown.
                     try{
                         result = main.parseFloatSafe(evaluateExpression(display.getText().toString()));
                     }
                     catch (Exception ex){}

                      String textForDisplay= main.formatWithPattern("", result);

                     display.setText(textForDisplay);
                     // An empty formatted result is shown as "0".
                     if (display.getText().toString().equalsIgnoreCase(""))
                         display.setText("0");
                     dotCount = dotsInLastNumber(display.getText().toString());
                     setAnsState(AnsState.Ans);
                     if (listener != null)
                        listener.onResult(display.getText().toString());
                 }
                else if (ansState == AnsState.Ans){
                    // OK only resets dotCount and reports the current text; the state stays Ans,
                    // so later presses confirm again.
                    dotCount = 0;
                     if (listener != null)
                         listener.onConfirm(display.getText().toString());
                }

            }
            else{
                // Reports the text even when the key changed nothing, such as a refused dot.
                if (listener != null)
                    listener.onInput(display.getText().toString());
            }
        }
    };


    public View.OnClickListener digitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A lone "0" or "00" is cleared so that the next digit replaces it: "0" followed by 7
            // gives "7". The 00 key is ignored on empty text, so pressing it on "0" leaves the
            // display empty.
            if (display.getText().toString().equalsIgnoreCase("0"))
                display.setText("");
            if (display.getText().toString().equalsIgnoreCase("00"))
                display.setText("");
            // Once the text reaches 24 characters, digits are refused and a toast is shown
            // instead.
            if (display.getText().length() < 24){
                if (view == button00 && !display.getText().toString().equalsIgnoreCase(""))
                    display.append("00");
                if (view == button0)
                    display.append("0");
                if (view == button1 )
                    display.append("1");
                if (view == button2)
                    display.append("2");
                if (view == button3)
                    display.append("3");
                if (view == button4)
                    display.append("4");
                if (view == button5)
                    display.append("5");
                if (view == button6)
                    display.append("6");
                if (view == button7)
                    display.append("7");
                if (view == button8)
                    display.append("8");
                if (view == button9)
                    display.append("9");
            }
            else{
                main.showToast(context,context.getResources().getString(R.string.calc_maxsize), false);
            }
            if(main.vibrateEnabled){
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(main.vibrateDuration);
            }

            if (listener != null)
                listener.onInput(display.getText().toString());
        }
    };

    /**
     * Keeps the Ans key label and the field in step: "=" for Equle, "OK" for Ans.
     */
    private void setAnsState(AnsState state) {
        switch (state){
            case Equle: buttonAns.setText("=");
                break;
            case Ans: buttonAns.setText("OK");
                break;
        }
        this.ansState = state;
    }

    /**
     * Walks back from the end over digits and dots and reports whether that tail contains a point:
     * "3+1.25" gives the tail "1.25" and so 1, while "7×" gives an empty tail and 0.
     */
    private static Integer dotsInLastNumber(String text) {
        int i = text.length() - 1;
        while (i >= 0 && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'))
            i--;
        return text.substring(i + 1).contains(".") ? 1 : 0;
    }

    public void resetDisplay(){
        display.setText("0");
        setAnsState(AnsState.Ans);
    }

    public static String evaluateExpression(String expression) {
        // Only parentheses, digits, + - * / and dots pass, and the empty string passes too; any
        // other text, including the display signs × and ÷, is returned unchanged.
        if (!Pattern.matches("[\\(\\)\\d\\+\\-\\*/\\.]*",expression))
            return expression;

        expression = expression.replaceAll("\\s","");

        try {
            // The group pattern allows no parentheses inside, so only innermost groups match, and
            // the loop repeats until none remain: in "(2*(1+2))" the "(1+2)" is first replaced by
            // its sum, then the resulting "(2*…)" group by its product.
            Pattern p = Pattern.compile("\\([\\d\\.\\+\\-\\*/]+\\)");
            // Evaluate parenthesised groups first
            while (p.matcher(expression).find()) {
                Matcher matcher= p.matcher(expression);
                while(matcher.find()) {
                    String toReplace = matcher.group();
                    int start = expression.indexOf(toReplace);
                    expression = expression.substring(0, start) + evaluateArithmetic(toReplace) + expression.substring(start + toReplace.length());
                }
            }

            expression = evaluateArithmetic(expression);

            return expression;
        }
        catch (NumberFormatException e) {
            return e.getMessage();
        }

    }

    public static String evaluateArithmetic(String expression) {
        // Drops one leading "(" and one trailing ")", so a group passed in by evaluateExpression
        // is evaluated as plain arithmetic.
        expression = expression.replaceAll("(^\\()|(\\)$)","");

        // Operands are unsigned runs of digits and dots, and the leftmost pair is reduced first,
        // so "8/4*2" is worked left to right as (8/4)*2.
        Pattern p = Pattern.compile("[\\d\\.]+(\\*|\\/)[\\d\\.]+");

        while (p.matcher(expression).find()) { // Multiplication and division first

            Matcher matcher= p.matcher(expression);

            if(matcher.find()) {
                String toReplace = matcher.group();
                int start = expression.indexOf(toReplace);
                expression = expression.substring(0, start)
                        + multiplyOrDivide(toReplace)
                        + expression.substring(start + toReplace.length());
            }
        }

        // The optional minus, allowed only at the very start, lets a negative first operand be
        // handled: "-5+3" is matched whole and sent to negateTerm.
        p = Pattern.compile("(^\\-)?[\\d\\.]+(\\+|\\-)[\\d\\.]+");

        while (p.matcher(expression).find()) { // Then addition and subtraction
            Matcher matcher= p.matcher(expression);
            if(matcher.find()) {
                String toReplace = matcher.group();
                int start = expression.indexOf(toReplace);

                if (toReplace.startsWith("-")) {
                    expression = expression.substring(0, start)
                            + negateTerm(toReplace)
                            + expression.substring(start + toReplace.length());

                }
                else {

                    expression = expression.substring(0, start)
                            + addOrSubtract(toReplace)
                            + expression.substring(start + toReplace.length());
                }
            }
        }
        return expression;
    }

    public static String addOrSubtract(String expression) {
        String[] t;

        // Splits on "+" when present, else on "-"; fewer than two parts returns the text
        // unchanged. "7-2" splits into 7 and 2 and gives 5 as formatted by
        // DecimalUtils.plainString.
        if (expression.contains("+")) {
            t = expression.split("\\+");
        }
        else {
            t = expression.split("\\-");
        }

        if (t.length < 2) return expression;

        double res;
        double a = Double.valueOf(t[0]);
        double b = Double.valueOf(t[1]);
        if (expression.contains("+")) {
            res = a + b;
        }
        else {
            res = a - b;
        }
        return DecimalUtils.plainString(res);
    }

    public static String multiplyOrDivide(String expression) {

        String[] t;

        // Works like addOrSubtract but for "*" and "/"; division by zero follows double arithmetic
        // and yields an infinity or NaN before formatting.
        if (expression.contains("*")) {
            t = expression.split("\\*");
        }
        else {
            t = expression.split("/");
        }

        if (t.length < 2) return expression;

        double res;
        double a = Double.valueOf(t[0]);
        double b = Double.valueOf(t[1]);

        if (expression.contains("*")) {
            res = a * b;
        }
        else {
            res = a / b;
        }
        return DecimalUtils.plainString(res);
    }

    // Evaluates a term with a leading minus by flipping the operator and negating the result
    public static String negateTerm(String expression) {

        // Drops the leading minus and flips the operator, since -a+b equals -(a-b) and -a-b equals
        // -(a+b): "-5+3" becomes "5-3", which gives 2, returned as "-2".
        expression = expression.substring(1);

        String t;

        if (expression.contains("+")) {
            t = expression.replace("+", "-");
        }
        else {
            t = expression.replace("-", "+");
        }

        t = addOrSubtract(t);

        // The sign of the partial result is then flipped, so "-2+5" becomes "2-5", whose negative
        // difference loses its minus to give 3.
        if (t.startsWith("-")) {
                t = t.substring(1);
        }
        else {
            t = "-"+t;
        }

        return t;
    }
}
