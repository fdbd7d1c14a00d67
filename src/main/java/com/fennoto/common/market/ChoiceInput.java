/*
 * Lets the user pick an entry to add by typing a code, either in the text field or on the
 * on-screen keypad, whose numeric and letter keys report to a ChoiceInputButtonListener.
 * refreshSuggestions matches the uppercased input against MarketConfig.indexNames and
 * MarketConfig.classNameMap and rebuilds one table row per match. It also rebuilds the parallel
 * keys and values lists, where each row's view id equals its index. onClick uses that id to read
 * the tapped row's key, redraws the list with that row highlighted, and passes the key to
 * QuoteService.addStock; the ButtonOk button instead calls submitQuery, which starts a
 * HistoryDownloader request and a background thread. The static helpers switch key visibility and
 * labels and record the active layout in keyboardMode, and row taps rely on refreshSuggestions
 * having filled keys first.
 */
package com.fennoto.common.market;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.data.NewsList;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Serves as the click listener for the ButtonOk button and for every suggestion row built by
 * refreshSuggestions; the keypad keys report to buttonListener instead.
 */
public class ChoiceInput extends BaseActivity implements View.OnClickListener {

    Resources appResources;//保存Resources对象，用于获取资源(组件)

    TableLayout addTable;
    LayoutInflater inflater;
    /**
     * Keys of the rows currently shown, in row order: a row's view id is its index here, and
     * values holds the displayed name at the same index. Both lists are replaced with new ones on
     * every refreshSuggestions call.
     */
    private ArrayList keys;
    private ArrayList values;
    /**
     * Time in milliseconds of the last accepted row tap. It starts at 0, so the first tap always
     * passes the two-second gate in onClick.
     */
    private long lastClickTime;
    EditText codeInput;
    RelativeLayout listLayout;
    private DatabaseHelperUtil dbHelper = null;
    /**
     * Key of the chosen entry, set from a tapped row or from the trimmed input on submit, and
     * compared against each row's key to decide which row gets the selected background.
     */
    String selectedKey = "";
    NewsList newsList;
    HistoryDownloader downloader;
    Handler handler;
    ChoiceInputButtonListener buttonListener;
    int mode;
    /**
     * Keypad layout as recorded by the helpers below: 0 after setupNumericKeys, 1 after
     * setupLetterKeys or showLowerCaseLetters, 2 after showUpperCaseLetters.
     */
    int keyboardMode;
    boolean loading;
    int cursorPosition;
    boolean keysCollapsed;
    TableLayout keyTable;

    /**
     * A single layout params object, full width and content height, shared by every row added to
     * the suggestion table.
     */
    private final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
            TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

    /**
     * Builds the screen in a fixed order: window feature, layout, input field and OK button, top
     * toolbar, bottom menu, then the keypad wiring and the calls to ActivityStats and
     * LocaleManager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android refuses window feature requests once
        // the content view has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        appResources = getResources();
        MarketConfig.applyLocale(appResources);
        setContentView(MarketConfig.getResourceId(appResources, "market_choice_input", "layout"));

        // Views and resources in this class are requested through MarketConfig.getResourceId,
        // using a name string and a type string rather than generated constants.
        codeInput = (EditText) findViewById(MarketConfig.getResourceId(appResources, "StockCode", "id"));
        codeInput.setInputType(InputType.TYPE_NUMBER_VARIATION_NORMAL);
        Button ok = (Button) findViewById(MarketConfig.getResourceId(appResources, "ButtonOk", "id"));

        // The OK button reports to this activity's onClick, which sends it to submitQuery. The
        // keypad's own ok key is a different view, wired to buttonListener in setupNumericKeys.
        ok.setOnClickListener(this);

        this.inflater = LayoutInflater.from(this);
        // title
        ToolBar toolBar = new ToolBar(this, 0, null);
        toolBar.setTitleResId(MarketConfig.getResourceId(appResources, "choice_add", "string"));
        toolBar.setActionResId(MarketConfig.getResourceId(appResources, "prev_back", "string"));
        ToolBarBackListener toolBarListener = new ToolBarBackListener(this);
        toolBar.setListener(toolBarListener);

        LinearLayout topLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(appResources, "topLinearLayout", "id"));
        topLayout.addView(toolBar);

        LinearLayout menuLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(appResources, "bottomLinearLayout", "id"));
        //防止多次添加
        if (menuLayout.getChildCount() == 0) {
            ToolBar bottomToolBar = new ToolBar(this, 1, null);
            menuLayout.addView(bottomToolBar);

            MenuItemData choice = new MenuItemData(MarketConfig.getResourceId(appResources, "bottom_choice", "string"),
                    MarketConfig.getResourceId(appResources, "menu_zixuan1", "drawable"),
                    MarketConfig.getResourceId(appResources, "menu_zixuan2", "drawable"));

            bottomToolBar.addItem(choice);

            MenuItemData rank = new MenuItemData(MarketConfig.getResourceId(appResources, "bottom_rank", "string"),
                    MarketConfig.getResourceId(appResources, "menu_paihangbang1", "drawable"),
                    MarketConfig.getResourceId(appResources, "menu_paihangbang2", "drawable"));

            bottomToolBar.addItem(rank);

            MenuItemData index = new MenuItemData(MarketConfig.getResourceId(appResources, "bottom_index", "string"),
                    MarketConfig.getResourceId(appResources, "menu_zhishu1", "drawable"),
                    MarketConfig.getResourceId(appResources, "menu_zhishu2", "drawable"));

            bottomToolBar.addItem(index);

            MenuItemData inquiry = new MenuItemData(MarketConfig.getResourceId(appResources, "bottom_inquiry", "string"),
                    MarketConfig.getResourceId(appResources, "menu_geguziliao1", "drawable"),
                    MarketConfig.getResourceId(appResources, "menu_geguziliao2", "drawable"));

            bottomToolBar.addItem(inquiry);

            MenuItemData back = new MenuItemData(MarketConfig.getResourceId(appResources, "bottom_back", "string"),
                    MarketConfig.getResourceId(appResources, "menu_fanhui1", "drawable"),
                    MarketConfig.getResourceId(appResources, "menu_fanhui2", "drawable"));

            bottomToolBar.addItem(back);

            // The five items are added in a fixed order (choice, rank, index, inquiry, back), and
            // one MenuListener receives taps for all of them.
            MenuListener menuListener = new MenuListener(this);

            bottomToolBar.setListener(menuListener);
        }


        listLayout = (RelativeLayout) findViewById(MarketConfig.getResourceId(appResources, "Lst_LinearLayout", "id"));
        // Must exist before setupNumericKeys runs, because that method attaches this same object
        // to each numeric key; if it were created later, those keys would get a null listener.
        buttonListener = new ChoiceInputButtonListener(this);
        // The screen starts in numeric mode; the letter keys get their listeners only when
        // setupLetterKeys is called.
        setupNumericKeys();

        ActivityStats.record(this);
        LocaleManager.applyLocale(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just on creation, so returning to this screen passes it to the
        // inherited setCurrentActivity again.
        super.setCurrentActivity(this);
    }

    /**
     * Rebuilds the suggestion table from scratch for the current input: index matches first, then
     * class-name matches, each as a two-column row whose id is its position in keys. Empty input
     * leaves the table and both lists empty.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    final void refreshSuggestions() {
        // New lists are made on each call, so row ids, which restart at 0, always index the lists
        // built alongside them.
        keys = new ArrayList();
        values = new ArrayList();

        // Old rows are removed before new ones are added, so the table shows only the matches for
        // the text as it is now.
        TableLayout addTable = (TableLayout) findViewById(MarketConfig.getResourceId(appResources, "Add_TableLayout", "id"));
        addTable.removeAllViews();
        addTable.setStretchAllColumns(true);

        TextView tv = new TextView(this);
        /* FontMetrics 结构体 */
        android.graphics.Paint.FontMetrics fm = tv.getPaint().getFontMetrics();
        /* 计算建议的高度 */
        int suggest_height = (int) (Math.ceil(fm.descent - fm.top));
        // Vertical padding per cell is a quarter of the font height. For example, if descent minus
        // top is 27.3, ceil gives 28 and space = 28 >> 2 = 7 pixels above and below.
        int space = suggest_height >> 2;

        // Input is uppercased. The map-side names tested with indexOf are uppercased too, but the
        // prefix tested with startsWith is compared exactly as stored.
        String code = codeInput.getText().toString().toUpperCase();
        if (!"".equals(code)) {
            // check index map;
            Set<Entry<String, String>> indexEntrySet = MarketConfig.indexNames.entrySet();
            for (Iterator<Entry<String, String>> iterator = indexEntrySet.iterator(); iterator
                    .hasNext(); ) {
                Entry<String, String> indexEntry = iterator.next();
                String indexName = indexEntry.getKey();
                // Splits the map key at its first '|'. For key "AB1|x42", endIndex is 3: the
                // prefix uses bounds 0..3 ("AB1"), key uses 4..7 ("x42"), and indexName drops
                // key's first character and uppercases it ("42").
                int endIndex = indexName.indexOf("|");
                String prefix = StringUtil.substringRange(indexName, 0, endIndex);
                String key = StringUtil.substringRange(indexName, endIndex + 1, indexName.length());
                indexName = StringUtil.substringRange(key, 1, key.length()).toUpperCase();
                // A prefix match takes priority: when both tests would pass, the else-if means the
                // entry gets one row, in red, showing its raw prefix. With the key above, input
                // "AB" lands here while input "4" falls to the second test.
                if (prefix.startsWith(code)) {
                    String displayName = indexEntry.getValue();
                    // The display name is the part of the map value after its first '|'. For value
                    // "q|Name", the bounds are indexOf + 1 = 2 up to 6, giving "Name".
                    indexName = StringUtil.substringRange(displayName, displayName.indexOf("|") + 1, displayName.length());

                    TableRow row = new TableRow(this);
                    TextView t = new TextView(this);
                    t.setText(prefix);
                    t.setTextColor(Color.RED);
                    t.setPadding(0, space, 0, space);
                    row.addView(t);
                    t = new TextView(this);
                    t.setText(indexName);
                    t.setTextColor(Color.RED);
                    t.setPadding(0, space, 0, space);
                    row.addView(t);
                    // The id is set before the add, so it equals the new entry's index in keys and
                    // values; onClick depends on this to map a tapped row back to its key.
                    row.setId(keys.size());
                    keys.add(key);
                    values.add(indexName);

                    // Highlights the row whose key was last chosen, so after a tap the redrawn
                    // list marks that row.
                    if (key.equals(selectedKey)) {
                        row.setBackgroundColor(appResources.getColor(MarketConfig
                                .getResourceId(appResources, "selected_color", "color")));
                    }

                    // Rows report taps to this activity, so onClick receives them along with
                    // ButtonOk.
                    row.setOnClickListener(this);
                    addTable.addView(row, rowParams);
                } else if (indexName.indexOf(code) >= 0) {
                    prefix = QuoteService.formatCode(key);
                    String displayName = indexEntry.getValue();
                    indexName = StringUtil.substringRange(displayName, displayName.indexOf("|") + 1, displayName.length());

                    TableRow row = new TableRow(this);
                    TextView t = new TextView(this);
                    t.setText(prefix);
                    t.setPadding(0, space, 0, space);
                    row.addView(t);
                    t = new TextView(this);
                    t.setText(indexName);
                    t.setPadding(0, space, 0, space);
                    row.addView(t);
                    row.setId(keys.size());
                    keys.add(key);
                    values.add(indexName);

                    if (key.equals(selectedKey)) {
                        row.setBackgroundColor(appResources.getColor(MarketConfig
                                .getResourceId(appResources, "selected_color", "color")));
                    }

                    row.setOnClickListener(this);
                    addTable.addView(row, rowParams);
                }
            }

            // check class names map;
            Set<Entry<String, String>> classNameEntrySet = MarketConfig.classNameMap.entrySet();
            // This second pass runs after all index rows, so class rows always follow them in the
            // table and take the next ids.
            for (Iterator<Entry<String, String>> iterator = classNameEntrySet.iterator(); iterator
                    .hasNext(); ) {
                Entry<String, String> entry = iterator.next();
                String className = entry.getKey();
                // Matching uses the map key with its first character dropped (bounds 1..length)
                // and uppercased. For key "k7A" that gives "7A", so input "7" or "A" matches.
                String simpleName = StringUtil.substringRange(className, 1, className.length()).toUpperCase();
                if (simpleName.indexOf(code) >= 0) {
                    String displayName = entry.getValue();
                    // Falls back to the stripped key as the shown name when the value is null or
                    // empty, and again below when nothing follows the '|'.
                    if (displayName == null || "".equals(displayName)) {
                        displayName = simpleName;
                    }
                    int endIndex = displayName.indexOf("|");
                    // Only values containing a '|' are cut; a value without one skips this branch
                    // and is shown as it is.
                    if (endIndex >= 0) {
                        displayName = StringUtil.substringRange(displayName,
                                endIndex + 1, displayName.length());
                        if ("".equals(displayName)) {
                            displayName = simpleName;
                        }
                    }
                    simpleName = displayName;

                    // Unlike the index pass, the stored key here is the full map key including its
                    // first character, and that is what selectedKey and QuoteService.addStock
                    // receive.
                    String key = className;
                    String prefix = QuoteService.formatCode(className);

                    TableRow row = new TableRow(this);
                    TextView t = new TextView(this);
                    t.setText(prefix);
                    // White text marks class rows, as opposed to red for prefix matches and the
                    // default color for other index matches.
                    t.setTextColor(Color.WHITE);
                    t.setPadding(0, space, 0, space);
                    row.addView(t);
                    t = new TextView(this);
                    t.setText(simpleName);
                    t.setTextColor(Color.WHITE);
                    t.setPadding(0, space, 0, space);
                    row.addView(t);

                    row.setId(keys.size());
                    keys.add(key);
                    // values receives the name shown in the row, after the fallbacks above have
                    // been applied.
                    values.add(simpleName);

                    if (key.equals(selectedKey)) {
                        row.setBackgroundColor(appResources.getColor(MarketConfig
                                .getResourceId(appResources, "selected_color", "color")));
                    }

                    row.setOnClickListener(this);
                    addTable.addView(row, rowParams);
                }
            }
        }
    }

    /**
     * Switches keyboardMode to numeric and wires every numeric key, plus del, abc, display, ok and
     * cancel, to buttonListener. It sets listeners only and leaves visibility to
     * setNumericKeysVisibility.
     */
    final void setupNumericKeys() {
        keyboardMode = 0;
        // Each letter-mode helper sets this same label again, so every mode switch leaves the
        // keypad ok key showing key_ok.
        Button button = (Button) findViewById(MarketConfig.getResourceId(appResources, "ok", "id"));
        button.setText(MarketConfig.getResourceId(appResources, "key_ok", "string"));
        findViewById(MarketConfig.getResourceId(appResources, "n600", "id")).setOnClickListener(
                buttonListener);
        findViewById(MarketConfig.getResourceId(appResources, "n1", "id")).setOnClickListener(
                buttonListener);
        findViewById(MarketConfig.getResourceId(appResources, "n2", "id")).setOnClickListener(
                buttonListener);
        findViewById(MarketConfig.getResourceId(appResources, "n3", "id")).setOnClickListener(
                buttonListener);

        findViewById(MarketConfig.getResourceId(appResources, "n601", "id"))
                .setOnClickListener(buttonListener);
        findViewById(MarketConfig.getResourceId(appResources, "n4", "id")).setOnClickListener(
                buttonListener);
        findViewById(MarketConfig.getResourceId(appResources, "n5", "id")).setOnClickListener(
                buttonListener);
        findViewById(MarketConfig.getResourceId(appResources, "n6", "id")).setOnClickListener(
                buttonListener);

        findViewById(MarketConfig.getResourceId(appResources, "n000", "id"))
                .setOnClickListener(buttonListener);
        findViewById(MarketConfig.getResourceId(appResources, "n7", "id")).setOnClickListener(
                buttonListener);
        findViewById(MarketConfig.getResourceId(appResources, "n8", "id")).setOnClickListener(
                buttonListener);
        findViewById(MarketConfig.getResourceId(appResources, "n9", "id")).setOnClickListener(
                buttonListener);

        findViewById(MarketConfig.getResourceId(appResources, "n300", "id"))
                .setOnClickListener(buttonListener);
        findViewById(MarketConfig.getResourceId(appResources, "n002", "id")).setOnClickListener(
                buttonListener);
        findViewById(MarketConfig.getResourceId(appResources, "n0", "id")).setOnClickListener(
                buttonListener);
        findViewById(MarketConfig.getResourceId(appResources, "del", "id")).setOnClickListener(
                buttonListener);

        findViewById(MarketConfig.getResourceId(appResources, "abc", "id")).setOnClickListener(
                buttonListener);
        findViewById(MarketConfig.getResourceId(appResources, "display", "id"))
                .setOnClickListener(buttonListener);
        findViewById(MarketConfig.getResourceId(appResources, "ok", "id")).setOnClickListener(
                buttonListener);
        findViewById(MarketConfig.getResourceId(appResources, "cancel", "id")).setOnClickListener(
                buttonListener);

    }

    // 数字键盘按键的显示/隐藏
    static void setNumericKeysVisibility(ChoiceInput input, int visibility) {
        // Applies the given View visibility constant to the sixteen numeric-pad views, del
        // included. setLetterKeysVisibility also toggles del, so whichever of the two runs last
        // decides whether del shows.
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n600", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n1", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n2", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n3", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n601", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n4", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n5", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n6", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n000", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n7", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n8", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n9", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n300", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n002", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n0", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "del", "id")).setVisibility(visibility);
    }

    // 字母键盘按键的显示/隐藏
    static void setLetterKeysVisibility(ChoiceInput input, int visibility) {
        // Covers the 26 letter keys plus del and caps. s123 and the bottom-row keys are not
        // touched here, so they keep their visibility across layout switches.
        input.findViewById(MarketConfig.getResourceId(input.appResources, "a", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "b", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "c", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "d", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "e", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "f", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "g", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "h", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "i", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "j", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "k", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "l", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "m", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "o", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "p", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "q", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "r", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "s", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "t", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "u", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "v", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "w", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "x", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "y", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "z", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "del", "id")).setVisibility(visibility);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "caps", "id")).setVisibility(visibility);
    }

    // 字母键显示为大写
    static void showUpperCaseLetters(ChoiceInput input) {
        // Mode 2 marks uppercase. Only the button labels change here; listeners are not touched.
        input.keyboardMode = 2;
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "ok", "id")))
                .setText(MarketConfig.getResourceId(input.appResources, "key_ok", "string"));
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "a", "id"))).setText("A");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "b", "id"))).setText("B");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "c", "id"))).setText("C");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "d", "id"))).setText("D");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "e", "id"))).setText("E");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "f", "id"))).setText("F");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "g", "id"))).setText("G");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "h", "id"))).setText("H");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "i", "id"))).setText("I");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "j", "id"))).setText("J");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "k", "id"))).setText("K");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "l", "id"))).setText("L");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "m", "id"))).setText("M");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "n", "id"))).setText("N");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "o", "id"))).setText("O");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "p", "id"))).setText("P");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "q", "id"))).setText("Q");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "r", "id"))).setText("R");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "s", "id"))).setText("S");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "t", "id"))).setText("T");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "u", "id"))).setText("U");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "v", "id"))).setText("V");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "w", "id"))).setText("W");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "x", "id"))).setText("X");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "y", "id"))).setText("Y");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "z", "id"))).setText("Z");
    }

    // 字母键显示为小写
    static void showLowerCaseLetters(ChoiceInput input) {
        // Uses mode 1, the same value setupLetterKeys sets, so the lowercase labels and a freshly
        // wired letter pad share one mode.
        input.keyboardMode = 1;
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "ok", "id")))
                .setText(MarketConfig.getResourceId(input.appResources, "key_ok", "string"));
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "a", "id"))).setText("a");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "b", "id"))).setText("b");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "c", "id"))).setText("c");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "d", "id"))).setText("d");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "e", "id"))).setText("e");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "f", "id"))).setText("f");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "g", "id"))).setText("g");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "h", "id"))).setText("h");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "i", "id"))).setText("i");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "j", "id"))).setText("j");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "k", "id"))).setText("k");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "l", "id"))).setText("l");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "m", "id"))).setText("m");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "n", "id"))).setText("n");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "o", "id"))).setText("o");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "p", "id"))).setText("p");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "q", "id"))).setText("q");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "r", "id"))).setText("r");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "s", "id"))).setText("s");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "t", "id"))).setText("t");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "u", "id"))).setText("u");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "v", "id"))).setText("v");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "w", "id"))).setText("w");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "x", "id"))).setText("x");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "y", "id"))).setText("y");
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "z", "id"))).setText("z");
    }

    // 字母键盘按键的监听设置
    static void setupLetterKeys(ChoiceInput input) {
        // Wires letters, del, caps, s123, display, ok and cancel to the same buttonListener the
        // numeric pad uses. It does not set letter labels or visibility, which
        // showLowerCaseLetters, showUpperCaseLetters and setLetterKeysVisibility handle.
        input.keyboardMode = 1;
        ((Button) input.findViewById(MarketConfig.getResourceId(input.appResources, "ok", "id")))
                .setText(MarketConfig.getResourceId(input.appResources, "key_ok", "string"));
        input.findViewById(MarketConfig.getResourceId(input.appResources, "a", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "b", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "c", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "d", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "e", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "f", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "g", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "h", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "i", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "j", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "k", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "l", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "m", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "n", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "o", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "p", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "q", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "r", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "s", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "t", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "u", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "v", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "w", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "x", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "y", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "z", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "del", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "caps", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "s123", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "display", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "ok", "id")).setOnClickListener(input.buttonListener);
        input.findViewById(MarketConfig.getResourceId(input.appResources, "cancel", "id")).setOnClickListener(input.buttonListener);
    }

    /**
     * Starts a download for the typed code: it builds a NewsList request from start index 0, hands
     * it to the HistoryDownloader instance and starts a BackgroundLoader thread.
     */
    final void submitQuery() {
        // The trimmed text is used as both selectedKey and the request title, so for input "  ab "
        // both become "ab". Trimming happens before the empty check, so input of only spaces
        // counts as empty.
        this.selectedKey = this.codeInput.getText().toString().trim();

        // On blank input selectedKey is already set to empty, so no row matches it on the next
        // refresh, and no request or thread is started.
        if (!"".equals(selectedKey)) {
            newsList = new NewsList();
            newsList.title = selectedKey;
            newsList.pageSize = MarketConfig.refreshSecondsK;
            newsList.startIndex = 0;

            downloader = HistoryDownloader.getInstance(0);
            // handler is assigned before the thread starts, and Thread.start makes writes made
            // before it visible to the new thread.
            handler = new ResponseHandler(this);
            downloader.requestNewsList(newsList);

            // Each non-empty submit starts its own new thread running a BackgroundLoader that is
            // given this activity.
            new Thread(new BackgroundLoader(this)).start();
        }
    }


    /**
     * ButtonOk goes to submitQuery; any other view is treated as a suggestion row whose id indexes
     * keys.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        if (v.getId() == MarketConfig
                .getResourceId(appResources, "ButtonOk", "id")) {
            submitQuery();
        } else if (v.getId() < keys.size() && System.currentTimeMillis() - this.lastClickTime > 2000) {
            // The key is read before refreshSuggestions replaces keys; reading it afterwards would
            // index into the rebuilt list, which can hold different rows if the input text
            // changed.
            selectedKey = (String) keys.get(v.getId());

            // Redraws the list so the tapped row is highlighted. It re-reads the input field, so
            // the list reflects whatever text is present now.
            refreshSuggestions();

            String[] newKeys = new String[keys.size()];
            for (int i = 0; i < newKeys.length; i++) {
                newKeys[i] = (String) keys.get(i);
            }

            // Adds the chosen key: for index rows this is the part after the '|', and for class
            // rows it is the full map key.
            QuoteService.addStock(this, selectedKey);

            // The time is stamped only after a tap passes the gate, so ignored taps do not extend
            // the wait.
            this.lastClickTime = System.currentTimeMillis();
        }
    }
}
