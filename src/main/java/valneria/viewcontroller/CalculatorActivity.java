/*
 * An Android calculator screen that builds an arithmetic expression in a text field from button
 * taps, evaluates it by rewriting the string, and hands the result back to the activity that
 * started it. Digit taps go through digitListener, and every other button goes through
 * operatorListener; both edit displayField and share dotState. On OK the expression is evaluated
 * and the result is put at the front of a comma-separated history in default shared preferences
 * under "keyCALC". The result text is then returned in the "Number" extra. eval reduces innermost
 * parenthesized groups first, then evalFlat does multiplication and division before addition and
 * subtraction.
 */
package valneria.viewcontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lib.valneria.R;
import com.lib.valneria.main;

import valneria.utils.DecimalUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalculatorActivity extends Activity {

	public Intent intent;
	public Bundle extras;

	public Button button0, button1, button2, button3, button4, button5,
			button6, button7, button8, button9, button00, dotButton,
			plusButton, multiplyButton, divideButton, minusButton, answerButton,
			deleteButton, backspaceButton, clearButton, okButton, cancelButton;

	public EditText displayField;
	public Float storedValue;
	/**
	 * 0 means a dot may still be appended to the current number, and 1 means it already has one.
	 * Operators, clear, answer, history and a backspace over a dot reset it to 0.
	 */
	public Integer dotState = 0;

	/**
	 * Index chosen in the history dialog, -1 until an item is picked.
	 */
	public int selectedIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and it throws if content was
		// already added, so the call is wrapped.
		try {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		main.setLocale(this, main.languageCode);
		this.setContentView(R.layout.activity_calculator);

		LinearLayout ly = (LinearLayout) findViewById(R.id.bg_calcview);

		intent = getIntent();
		// Extras are null when the caller passed none, which the input check below allows for.
		extras = intent.getExtras();

		
		button00 = (Button) findViewById(R.id.calc00);
		button0 = (Button) findViewById(R.id.calc0);
		button1 = (Button) findViewById(R.id.calc1);
		button2 = (Button) findViewById(R.id.calc2);
	    button3 = (Button) findViewById(R.id.calc3);
	    button4 = (Button) findViewById(R.id.calc4);
	    button5 = (Button) findViewById(R.id.calc5);
	    button6 = (Button) findViewById(R.id.calc6);
	    button7 = (Button) findViewById(R.id.calc7);
	    button8 = (Button) findViewById(R.id.calc8);
	    button9 = (Button) findViewById(R.id.calc9);
	    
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
	    
	    dotButton = (Button) findViewById(R.id.calcDot);
	    plusButton = (Button) findViewById(R.id.calcPlus);
	    minusButton = (Button) findViewById(R.id.calcMin);
	    multiplyButton = (Button) findViewById(R.id.calcX);
	    divideButton = (Button) findViewById(R.id.calcDiv);
	    answerButton = (Button) findViewById(R.id.calcAns);
	    deleteButton = (Button) findViewById(R.id.calcDel);
	    backspaceButton = (Button) findViewById(R.id.calcBK);
	    clearButton = (Button) findViewById(R.id.calcClr);
	    okButton = (Button) findViewById(R.id.calcOK);
	    cancelButton = (Button) findViewById(R.id.calcCancel);
	    

	    plusButton.setOnClickListener(operatorListener);
	    minusButton.setOnClickListener(operatorListener);
	    multiplyButton.setOnClickListener(operatorListener);
	    divideButton.setOnClickListener(operatorListener);
	    answerButton.setOnClickListener(operatorListener);
	    deleteButton.setOnClickListener(operatorListener);
	    backspaceButton.setOnClickListener(operatorListener);
	    clearButton.setOnClickListener(operatorListener);
	    dotButton.setOnClickListener(operatorListener);
	    okButton.setOnClickListener(operatorListener);
	    cancelButton.setOnClickListener(operatorListener);
	    
	    displayField = (EditText) findViewById(R.id.panel);
	    // Starts as the "0" placeholder, replaced by the caller's "input" extra when one is given.
	    displayField.setText("0");
	    if(extras!=null && extras.getString("input")!=null)
	    	displayField.setText(extras.getString("input"));
	    
	}
	
	public OnClickListener digitListener = new OnClickListener() {
		
		public void onClick(View v) {

			// A lone placeholder "0" or "00" is cleared so the first digit replaces it, for
			// example "0" then 5 gives "5" rather than "05".
			if (displayField.getText().toString().equalsIgnoreCase("0"))
				displayField.setText("");
			if (displayField.getText().toString().equalsIgnoreCase("00"))
				displayField.setText("");
			// The 24-character cap is checked after the placeholder is cleared, and reaching it
			// shows a toast instead of appending.
			if (displayField.getText().length() < 24) {

				// "00" is not appended to an empty field, so on "0" a tap on 00 leaves the field
				// empty.
				if (v == button00
						&& !displayField.getText().toString()
								.equalsIgnoreCase(""))
					displayField.append("00");
				if (v == button0)
					displayField.append("0");
				if (v == button1)
					displayField.append("1");
				if (v == button2)
					displayField.append("2");
				if (v == button3)
					displayField.append("3");
				if (v == button4)
					displayField.append("4");
				if (v == button5)
					displayField.append("5");
				if (v == button6)
					displayField.append("6");
				if (v == button7)
					displayField.append("7");
				if (v == button8)
					displayField.append("8");
				if (v == button9)
					displayField.append("9");

			} else {
				main.showToast(CalculatorActivity.this, getResources().getString(
						R.string.calc_maxsize), false);
			}
			
			if (main.vibrateEnabled)
			{
				Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	            v1.vibrate(main.vibrateDuration);
			}
		}
	};
	
	public OnClickListener operatorListener = new OnClickListener() {

		public void onClick(View v) {
			if (main.vibrateEnabled)
			{
				Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v1.vibrate(main.vibrateDuration);
			}

			// Only one dot is allowed per number, tracked by dotState.
			if (v == dotButton && dotState == 0) {
				displayField.append(".");
				dotState = 1;
			}

			// If the character removed is a dot, dotState is reset so a dot can be typed again.
			if (v == backspaceButton && displayField.getText().length() > 0) {
				if (displayField
						.getText()
						.subSequence(displayField.getText().length() - 1,
								displayField.getText().length()).toString()
						.equalsIgnoreCase("."))
					dotState = 0;
				displayField.setText(displayField.getText().subSequence(0,
						displayField.getText().length() - 1));
			}
			
			// The display shows ÷ and ×, but eval only accepts ASCII operators, so they are
			// swapped for / and * first.
			if (v == answerButton) {
				displayField.setText(displayField.getText().toString()
						.replace("÷", "/"));
				displayField.setText(displayField.getText().toString()
						.replace("×", "*"));

				// If evaluation or parsing throws, result stays 0, so the field shows the
				// formatted zero.
				float result = 0;
				try {

					result = main
							.parseFloatSafe(eval(displayField
									.getText().toString()));
				} catch (Exception e) {
				}
				displayField.setText(main.formatWithPattern("", result));
				if (displayField.getText().toString().equalsIgnoreCase(""))
					displayField.setText("0");
				storedValue = 0.0f;

				dotState = 0;
				// Returning here skips the placeholder clearing and operator appending at the end
				// of the method.
				return;
			}

			
			// This button opens the saved-results history. The stored string begins with a comma,
			// so splitting yields empty pieces, and those are dropped.
			if (v == deleteButton) {
				dotState = 0;
				List<String> items = new ArrayList<>();
				String[] temp = String.valueOf(
						PreferenceManager.getDefaultSharedPreferences(
								CalculatorActivity.this).getString("keyCALC",
								"")).split(",");
				for (int i = 0; i < temp.length; i++) {
					if (!temp[i].equalsIgnoreCase(""))
						items.add(temp[i]);
				}

				final CharSequence[] mItems = items.toArray(new String[items
						.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CalculatorActivity.this);
				// With -1 nothing is preselected. Picking an entry appends it to the expression,
				// replacing a lone "0" or "00" placeholder.
				builder.setSingleChoiceItems(mItems, -1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								selectedIndex = item;

								if (selectedIndex != -1) {
									if (displayField.getText().toString()
											.equalsIgnoreCase("0"))
										displayField.setText("");
									if (displayField.getText().toString()
											.equalsIgnoreCase("00"))
										displayField.setText("");
									displayField.append(mItems[selectedIndex]);

								}
								dialog.cancel();
							}
						});

				builder.setTitle(getResources().getString(R.string.calc_history));
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
				return;
			}

			if (v == clearButton) {
				dotState = 0;
				displayField.setText("0");
				return;
			}

			// finish() does not end this method, so execution continues through the checks below.
			if (v == cancelButton) {
				setResult(RESULT_CANCELED, intent);
				finish();
			}

			if (v == okButton) {

				// Runs the answer branch first so the field holds the evaluated result before it
				// is saved and returned.
				onClick(answerButton);
				
				SharedPreferences prefs =PreferenceManager.getDefaultSharedPreferences(CalculatorActivity.this);
				String currentCalcData = String.valueOf(
						PreferenceManager.getDefaultSharedPreferences(
								CalculatorActivity.this).getString("keyCALC",
								""));
				// keep the newest result followed by the previous history, at most 8 entries
				String[] temp = (displayField.getText().toString()	+ currentCalcData).split(",");
				// The stored string already starts with a comma, so it is appended directly. For
				// example, display "12" with stored ",7,3" gives ",12,7,3". The history dialog
				// drops the empty entries.
				String temp_1 = "";
				for (int i = 0; i < temp.length; i++) 
				{
					if (i<8)
					{
						temp_1 = temp_1 + "," + temp[i];
					}
				}
				
				// commit writes synchronously, so the history is stored before the activity
				// finishes.
				Editor editForCalc = prefs.edit();
				editForCalc.putString("keyCALC", temp_1);
				editForCalc.commit();
				
				
				// The caller reads the result text from the "Number" extra together with
				// RESULT_OK.
				intent.putExtra("Number", displayField.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}

			// A lone "0" is cleared before an operator is appended, so tapping minus on "0" gives
			// "-" to start a negative number.
			if (displayField.getText().toString().equalsIgnoreCase("0"))
				displayField.setText("");

			// Each operator starts a new number, so dotState is reset to allow a dot in it.
			if (v == plusButton) {
				displayField.append("+");
				dotState = 0;
			} else if (v == minusButton) {
				displayField.append("-");
				dotState = 0;
			} else if (v == multiplyButton) {
				displayField.append("×");
				dotState = 0;
			} else if (v == divideButton) {
				displayField.append("÷");
				dotState = 0;
			}
		}

		
	};

	// Evaluates an arithmetic expression, resolving parenthesized groups first.
	public static String eval(final String str) {
		// Text with any character outside digits, parentheses, + - * / and dot is returned
		// unchanged, without being evaluated.
		if (Pattern.matches("[\\(\\)\\d\\+\\-\\*/\\.]*", str)) {
			String cal = str.replaceAll("\\s", "");
			try {

				// The group pattern only matches parentheses with none inside them, so the
				// innermost groups go first. For example "(2+(3*4))" becomes "(2+12)", then "14".
				Pattern pattern = Pattern.compile("\\([\\d\\.\\+\\-\\*/]+\\)");
				while (pattern.matcher(cal).find()) {
					Matcher matcher = pattern.matcher(cal);
					while (matcher.find()) {
						String tempStr = matcher.group();

						// indexOf finds the first copy of the matched text. Any copy has the same
						// value, so the result is the same. The outer loop rescans until no group
						// remains.
						int idx = cal.indexOf(tempStr);
						cal = cal.substring(0, idx)
								+ evalFlat(tempStr)
								+ cal.substring(idx + tempStr.length(),
										cal.length());

					}
				}
				cal = evalFlat(cal);

			} catch (NumberFormatException e) {

				// The exception message is returned in place of a numeric string.
				return e.getMessage();
			}
			return cal;
		} else {
			return str;
		}
	}

	// Evaluates an expression without nested parentheses: multiplication and
	// division first, then addition and subtraction.
	public static String evalFlat(String cal) {
		// Strips one leading "(" and one trailing ")", which unwraps a group passed in from eval.
		cal = cal.replaceAll("(^\\()|(\\)$)", "");
		// The left operand is unsigned and the right may carry a minus. Matches are taken leftmost
		// first, so "2+3*-4" becomes "2+-12".
		Pattern pattern = Pattern.compile("[\\d\\.]+(\\*|\\/)\\-?[\\d\\.]+");
		while (pattern.matcher(cal).find()) {
			Matcher matcher = pattern.matcher(cal);
			if (matcher.find()) {
				String tempStr = matcher.group();

				int idx = cal.indexOf(tempStr);
				cal = cal.substring(0, idx) + evalMulDiv(tempStr)
						+ cal.substring(idx + tempStr.length(), cal.length());
				// Fixes signs left by a negative product, for example "2+-12" becomes "2-12". A
				// leading "--" is dropped, and any other "--" becomes "+".
				cal = cal.replace("+-", "-").replaceAll("^--", "").replace("--", "+");
			}
		}

		// A minus is allowed only at the very start of the string, and that case goes to
		// evalNegativeAddSub. For example "2-12" becomes "-10" through evalAddSub.
		pattern = Pattern.compile("(^\\-)?[\\d\\.]+(\\+|\\-)[\\d\\.]+");
		while (pattern.matcher(cal).find()) {
			Matcher matcher = pattern.matcher(cal);
			if (matcher.find()) {
				String tempStr = matcher.group();

				int idx = cal.indexOf(tempStr);
				if (tempStr.startsWith("-"))
					cal = cal.substring(0, idx) + evalNegativeAddSub(tempStr)
							+ cal.substring(idx + tempStr.length(), cal.length());
				else
					cal = cal.substring(0, idx) + evalAddSub(tempStr)
							+ cal.substring(idx + tempStr.length(), cal.length());
			}
		}

		return cal;
	}

	
	/**
	 * Splits on the operator and uses only the first two pieces. For example "3*-4" splits to "3"
	 * and "-4", giving -12.
	 */
	public static String evalMulDiv(String str) {
		String[] tempStrs = null;
		if (str.contains("*"))
			tempStrs = str.split("\\*");
		else
			tempStrs = str.split("/");
		if (tempStrs.length >= 2) {
			double x = Double.valueOf(tempStrs[0]);
			double y = Double.valueOf(tempStrs[1]);
			if (str.contains("*"))
				str = DecimalUtils.plainString(x * y);
			else
				str = DecimalUtils.plainString(x / y);
		}
		return str;
	}

	/**
	 * The input has at most a single operator between unsigned operands. For example "5-3" splits
	 * on "-" to "5" and "3", giving 2.
	 */
	public static String evalAddSub(String str) {
		String[] tempStrs = null;
		if (str.contains("+"))
			tempStrs = str.split("\\+");
		else
			tempStrs = str.split("\\-");
		if (tempStrs.length >= 2) {
			double x = Double.valueOf(tempStrs[0]);
			double y = Double.valueOf(tempStrs[1]);
			if (str.contains("+"))
				str = DecimalUtils.plainString(x + y);
			else
				str = DecimalUtils.plainString(x - y);
		}
		return str;
	}

	// Handles "-a+b" / "-a-b" by negating: -(a-b) / -(a+b).
	public static String evalNegativeAddSub(String str) {
		// Traced on "-3+5": dropping the minus gives "3+5", flipping the sign gives "3-5",
		// evalAddSub gives "-2", and negating gives "2".
		str = str.substring(1);
		if (str.contains("+"))
			str = str.replace("+", "-");
		else
			str = str.replace("-", "+");
		str = evalAddSub(str);
		if (str.startsWith("-"))
			str = str.substring(1);
		else
			str = "-" + str;
		return str;
	}

}
