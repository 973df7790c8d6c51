/*
 * Evaluates a boolean expression over named symbols joined by && and ||, with parentheses, given
 * each symbol's value in a map. calculate tokenizes the text and converts it to postfix with an
 * operator stack, and postfixExp folds the postfix onto a Boolean stack. eval wraps both steps so
 * that any malformed expression yields false instead of throwing.
 */
package com.growingio.android.sdk.gtouch.rule.filter;

import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;

import java.util.Map;
import java.util.Stack;

class ExpressionCalculator {
    private static final String TAG = "ExpressionCalculator";
    private static final String AND = "&&";
    private static final String OR = "||";
    private static final String LEFT_PARENTHESES = "(";
    private static final String RIGHT_PARENTHESES = ")";
    private final String mExpression;
    private final Map<String, Boolean> mSymbolValues;

    ExpressionCalculator(String expression, Map<String, Boolean> symbolValues) {
        mExpression = expression;
        mSymbolValues = symbolValues;
    }


    boolean eval() {
        try {
            return calculate();
        } catch (Exception e) {
            Logger.e(TAG, "Expression is ERROR! expression is " + mExpression);
            return false;
        }
    }


    boolean calculate() {
        // An empty expression, or a missing or empty symbol map, evaluates to false.
        if (TextUtils.isEmpty(mExpression) || mSymbolValues == null || mSymbolValues.isEmpty()) {
            return false;
        }
        // Spaces are stripped first, then operators and parentheses are padded with spaces so that
        // split yields clean tokens; empty tokens left by adjacent padding are skipped below. For
        // "a && (b||c)" the tokens are a, &&, (, b, ||, c, ).
        String replaceExpression = mExpression.replace(" ", "").replace(OR, " " + OR + " ")
                .replace(AND, " " + AND + " ")
                .replace(LEFT_PARENTHESES, " " + LEFT_PARENTHESES + " ")
                .replace(RIGHT_PARENTHESES, " " + RIGHT_PARENTHESES + " ");
        String[] expressionWords = replaceExpression.split(" ");

        Stack<String> out = new Stack<>();
        Stack<String> s = new Stack<>();

        for (String expWord : expressionWords) {
            if (AND.equals(expWord) || OR.equals(expWord)) {
                //opr
                if (!s.empty()) {
                    String item = s.peek();
                    while (!s.empty() && !LEFT_PARENTHESES.equals(item)) {
                        out.push(s.pop());
                        item = s.empty() ? null : s.peek();
                    }
                    s.push(expWord);
                } else {
                    s.push(expWord);
                }
            } else if (LEFT_PARENTHESES.equals(expWord)) {
                s.push(expWord);
            } else if (RIGHT_PARENTHESES.equals(expWord)) {
                String item = s.peek();
                // Pops operators back to the matching (, which is then discarded; an unmatched )
                // empties the stack and throws, which eval turns into false.
                while (!LEFT_PARENTHESES.equals(item)) {
                    out.push(s.pop());
                    item = s.peek();
                }
                s.pop();
            } else if (!TextUtils.isEmpty(expWord)) {
                out.push(expWord);
            }
        }

        while (!s.empty()) {
            out.push(s.pop());
        }

        // Reverses the output stack into s so that popping yields the postfix in reading order: a
        // && (b||c) pops as a, b, c, ||, &&.
        while (!out.empty()) {
            s.push(out.pop());
        }

        return postfixExp(s);
    }

    private boolean postfixExp(Stack<String> postfix) {
        Stack<Boolean> evalStack = new Stack<>();
        while (!postfix.isEmpty()) {
            String currentElement = postfix.pop();
            if (AND.equals(currentElement)) {
                Boolean e1 = evalStack.pop();
                Boolean e2 = evalStack.pop();
                Boolean r = e1 && e2;
                evalStack.push(r);
            } else if (OR.equals(currentElement)) {
                Boolean e1 = evalStack.pop();
                Boolean e2 = evalStack.pop();
                Boolean r = e1 || e2;
                evalStack.push(r);
            } else {
                evalStack.push(getSymbolValue(currentElement));
            }
        }
        // A well-formed expression leaves exactly one value; an operator with too few operands
        // throws EmptyStackException, which eval catches.
        return evalStack.pop();
    }


    private Boolean getSymbolValue(String symbol) {
        Boolean value = mSymbolValues.get(symbol);
        // A symbol absent from the map counts as false.
        if (value == null) {
            return false;
        }
        return value;
    }
}
