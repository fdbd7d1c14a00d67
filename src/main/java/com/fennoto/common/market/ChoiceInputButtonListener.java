/*
 * Handles every click on the custom code-entry keyboard of a ChoiceInput screen. It picks the
 * action by comparing the clicked view's id with ids that MarketConfig.getResourceId looks up by
 * name on each click. Editing keys rebuild input.codeInput's text in a StringBuffer copy, store
 * the new caret in input.cursorPosition, restore the selection and then call refreshSuggestions.
 * Layout keys put a fresh key table into the Key_LinearLayout container and anchor
 * input.listLayout above it. The listener reads and writes ChoiceInput's keyboardMode (0 for
 * numeric keys, 1 and 2 for the two letter sets, as the switch cases show), keysCollapsed and
 * keyTable.
 */
package com.fennoto.common.market;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import com.fennoto.common.market.feed.MarketConfig;

final class ChoiceInputButtonListener implements View.OnClickListener
{
    final ChoiceInput input;

    ChoiceInputButtonListener(ChoiceInput inputX)
    {
        this.input = inputX;
    }

    @Override
    public final void onClick(View view)
    {
        //[[ delete button
        if (view.getId() == MarketConfig.getResourceId(input.resources,
                "del", "id"))
        {
            // a selected range is deleted as a whole
            int start = input.codeInput.getSelectionStart();
            int end = input.codeInput.getSelectionEnd();

            // The selection ends can come back in either order (a backwards selection gives start
            // > end), so they are swapped to make start the lower bound before any delete.
            if (start > end)
            {
                int s = start;
                start = end;
                end = s;
            }

            StringBuffer buffer = new StringBuffer(
                    input.codeInput.getText());

            // Example: in "600519" with characters 2 to 4 selected, delete(2, 4) removes "05" and
            // leaves "6019", with the caret placed at 2.
            if (end > start)
            {
                buffer.delete(start, end);
                input.cursorPosition = start;
                input.codeInput.setText(buffer);
                input.codeInput.setSelection(input.cursorPosition);
            } else
            // no selection: delete the character before the cursor
            {
                // With the caret at 0 there is nothing before it, so the text is left as it is.
                // Because start equals end here, delete(start - 1, end) removes exactly one
                // character: "6005" with the caret at 3 becomes "605" with the caret at 2.
                if (start > 0)
                {
                    buffer.delete(start - 1, end);
                    input.cursorPosition = start - 1;
                    input.codeInput.setText(buffer);
                    input.codeInput.setSelection(input.cursorPosition);
                }
            }

            // Suggestions are refreshed even when nothing was deleted.
            input.refreshSuggestions();
        }
        //]]
        //[[ caps button
        else if (view.getId() == MarketConfig.getResourceId(input.resources,
                "caps", "id"))
        {
            // In mode 1 this key switches to the upper-case set and in mode 2 back to lower case.
            // In numeric mode 0 it does nothing.
            if (input.keyboardMode == 1)
                ChoiceInput.showUpperCaseLetters(input);
            else if (input.keyboardMode == 2)
                ChoiceInput.showLowerCaseLetters(input);
        }
        //]]
        //[[ alphabet button
        else if (view.getId() == MarketConfig.getResourceId(input.resources,
                "abc", "id"))
        {
            // Clearing the collapsed flag means a later press of the display key will hide the
            // keys rather than show them.
            input.keysCollapsed = false;

            RelativeLayout.LayoutParams lp;

            LinearLayout ll;

            // A new letter key layout is inflated on every press. Its Key_TableLayout becomes
            // input.keyTable, which replaces whatever table the container held before.
            View keyView = input.inflater.inflate(MarketConfig
                    .getResourceId(input.resources, "market_key_letter",
                            "layout"), null);

            input.keyTable = (TableLayout) keyView
                    .findViewById(MarketConfig.getResourceId(
                            input.resources, "Key_TableLayout", "id"));

            ll = (LinearLayout) input.findViewById(MarketConfig
                    .getResourceId(input.resources, "Key_LinearLayout",
                            "id"));

            // The old keys are removed first, so the container never holds two key tables.
            ll.removeAllViews();
            ll.addView(input.keyTable);

            // Letter keys are set up only after input.keyTable points at the newly added table.
            ChoiceInput.setupLetterKeys(input);

            // listLayout is anchored above the key container again so that the keys do not cover
            // it.
            lp = (RelativeLayout.LayoutParams) input.listLayout
                    .getLayoutParams();
            lp.addRule(RelativeLayout.ABOVE, MarketConfig.getResourceId(
                    input.resources, "Key_LinearLayout", "id"));
            input.listLayout.setLayoutParams(lp);

        }
        //]]
        //[[ character button
        else if (view.getId() == MarketConfig.getResourceId(input.resources,
                "s123", "id"))
        {
            // The same steps as the alphabet key, but with the market_key_item layout and numeric
            // key setup.
            input.keysCollapsed = false;

            RelativeLayout.LayoutParams lp;

            LinearLayout ll;

            View keyView = input.inflater.inflate(MarketConfig
                    .getResourceId(input.resources, "market_key_item",
                            "layout"), null);

            input.keyTable = (TableLayout) keyView
                    .findViewById(MarketConfig.getResourceId(
                            input.resources, "Key_TableLayout", "id"));

            ll = (LinearLayout) input.findViewById(MarketConfig
                    .getResourceId(input.resources, "Key_LinearLayout",
                            "id"));

            ll.removeAllViews();
            ll.addView(input.keyTable);

            input.setupNumericKeys();

            lp = (RelativeLayout.LayoutParams) input.listLayout
                    .getLayoutParams();
            lp.addRule(RelativeLayout.ABOVE, MarketConfig.getResourceId(
                    input.resources, "Key_LinearLayout", "id"));
            input.listLayout.setLayoutParams(lp);

        }
        //]]
        //[[ show/hide keys button
        else if (view.getId() == MarketConfig.getResourceId(input.resources,
                "display", "id"))
        {
            // The display key toggles keysCollapsed and sets the button label, the list anchor and
            // the key visibility to match.
            if (input.keysCollapsed)
            {
                input.keysCollapsed = false;
                // While the keys are shown, the button carries the key_hidden label, which is the
                // action its next press performs.
                String collapseLabel = input.resources.getString(MarketConfig
                        .getResourceId(input.resources, "key_hidden",
                                "string"));
                Button titleButton = (Button) input
                        .findViewById(MarketConfig.getResourceId(
                                input.resources, "display", "id"));

                RelativeLayout.LayoutParams lp;

                titleButton.setText(collapseLabel);

                lp = (RelativeLayout.LayoutParams) input.listLayout
                        .getLayoutParams();
                lp.addRule(RelativeLayout.ABOVE, MarketConfig
                        .getResourceId(input.resources, "Key_LinearLayout",
                                "id"));
                input.listLayout.setLayoutParams(lp);

                switch (input.keyboardMode)
                {
                case 0:
                    ChoiceInput.setNumericKeysVisibility(input, View.VISIBLE);
                    break;

                // Case 1 falls through to case 2, so both letter modes use the same visibility
                // call.
                case 1:
                    ;
                case 2:
                    ChoiceInput.setLetterKeysVisibility(input, View.VISIBLE);
                    break;
                }
            } else
            {
                input.keysCollapsed = true;
                String showLabel = input.resources.getString(MarketConfig
                        .getResourceId(input.resources, "key_show",
                                "string"));
                Button titleButton = (Button) input
                        .findViewById(MarketConfig.getResourceId(
                                input.resources, "display", "id"));

                RelativeLayout.LayoutParams lp;

                titleButton.setText(showLabel);

                lp = (RelativeLayout.LayoutParams) input.listLayout
                        .getLayoutParams();
                // When collapsed, the list is anchored above Menu_TableRow instead. INVISIBLE
                // keeps the keys' space in the layout, so only this anchor change lets the list
                // move.
                lp.addRule(RelativeLayout.ABOVE, MarketConfig
                        .getResourceId(input.resources, "Menu_TableRow",
                                "id"));
                input.listLayout.setLayoutParams(lp);

                switch (input.keyboardMode)
                {
                case 0:
                    ChoiceInput.setNumericKeysVisibility(input, View.INVISIBLE);
                    break;

                case 1:
                    ;
                case 2:
                    ChoiceInput.setLetterKeysVisibility(input, View.INVISIBLE);
                    break;
                }
            }

            // Focus returns to the code field, and the caret is restored from the stored
            // cursorPosition rather than from the live selection.
            input.codeInput.requestFocus();
            input.codeInput.setSelection(input.cursorPosition);
        }
        //]]
        //[[ ok button
        else if (view.getId() == MarketConfig.getResourceId(input.resources,
                "ok", "id"))
        {
            input.submitQuery();
        }
        //]]
        //[[ cancel button
        else if (view.getId() == MarketConfig.getResourceId(input.resources,
                "cancel", "id"))
        {
            input.goBackAndFinish(false);
        }
        //]]
        //[[ normal button
        else
        {
            // Any view not matched above is cast to Button, and its label is the text that gets
            // typed.
            String text = ((Button) view).getText().toString();

            int start = input.codeInput.getSelectionStart();
            int end = input.codeInput.getSelectionEnd();

            if (start > end)
            {
                int s = start;
                start = end;
                end = s;
            }

            StringBuffer buffer = new StringBuffer(
                    input.codeInput.getText());

            // A selected range is replaced: it is removed first, and the key text is then inserted
            // at its start.
            if (end > start)
            {
                buffer.delete(start, end);
            }

            // Example: "600" with the caret at 1 and key "5" gives "6500" with the caret at 2.
            // With the caret at 3, the end of the text, the key is appended instead, giving "6005"
            // with the caret at 4.
            if (start < buffer.length())
            {
                buffer.insert(start, text);
            } else
            // cursor is at the end of the text
            {
                buffer.append(text);
            }

            // The caret moves past the whole inserted label, however many characters it has.
            input.cursorPosition = start + text.length();
            input.codeInput.setText(buffer);
            input.codeInput
                    .setSelection(input.cursorPosition);

            input.refreshSuggestions();
        }
        //]]
    }

}
