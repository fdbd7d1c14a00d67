/*
 * A stock search screen. It has its own letter and number keyboards, laid out as TableLayouts, and
 * they write into an EditText whose system keyboard is turned off. After each edit, refreshList
 * rebuilds a result table by matching the uppercased text against the pinyin prefixes and code
 * substrings in MarketConfig.indexNames, then against the code substrings in
 * MarketConfig.classNameMap. Each row's view id is its index into three parallel lists (rowIds,
 * rowValues, rowExchanges), and onClick uses that index to find the picked entry. onResume reads
 * the intent extras "nextactivity", "ids" and "isAdd", which decide whether submitting or tapping
 * a row adds a stock or opens another screen. onCreate must have found the views and set resources
 * before onResume and onClick use them.
 */
package com.fennoto.common.market;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.common.util.StringUtil;
import com.fennoto.common.market.data.NewsList;
import com.fennoto.common.market.feed.DatabaseHelperUtil;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;

import java.util.ArrayList;
import java.util.Map;

/**
 * 搜索
 */
public class InquiryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Code of the last picked row, or in add mode the typed text; refreshList highlights any row
     * whose stock id equals it.
     */
    String selectedCode = "";
    /**
     * Time of the last accepted row click; a row click within 2000 ms of it is ignored.
     */
    private long lastClickTime;
    private DatabaseHelperUtil marketData = null;
    
    /**
     * The three lists run in parallel: entry i of each belongs to the result row whose view id is
     * i.
     */
    private ArrayList rowIds; // 详细列表id
    private ArrayList rowValues; // 详细列表名称
    private ArrayList rowExchanges; // 市场
    private Button typeSwitchButton;
    private View lineView;
    /**
     * Cleared in onPause, and set again in onResume just before CursorBlinkTask is started with
     * this activity.
     */
    boolean isActive = true;
    EditText searchEdit;
    /**
     * Caret index that addKey and the clear key put back into searchEdit after they rewrite its
     * text.
     */
    private int cursorPosition;
    private TableLayout abcKeyboard;
    private TableLayout numberKeyboard;
    /**
     * Letter case of the abc keyboard as last set by switchLetterCase: 0 is lower, 1 is upper.
     */
    private int keyboardType;
    private TextView marketTypeView;
    /**
     * Taken from the "isAdd" extra; onResume resets it to false before reading the extras.
     */
    private boolean isAddMode;
    /**
     * The activity ActivityStats reported as current before this one registered itself; a row
     * click checks its type to decide on removeCurrentActivity.
     */
    private Activity currentActivity;
    NewsList queryRequest;
    HistoryDownloader requestSender;
    Handler resultHandler;
    
    /**
     * Shared by every result row added to the table, so each row spans the full width.
     */
    private final TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(
            TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

    /**
     * Value of the "nextactivity" extra; it picks the target of query and of row clicks, and null
     * falls back to StockSearcher or DetailTrend.
     */
    private String nextActivityName;
    /**
     * The "ids" string array extra, passed on to StockInquirer and DetailListOpener when the typed
     * text is submitted.
     */
    private String[] selectedIds;

    Handler uiHandler5 = new InquiryCursorHandler(this);

    /**
     * 大小写切换
     */
    private void switchLetterCase(int isUpperCase) {
        // -1 means toggle. For example, keyboardType 0 becomes 1, and any other value becomes 0.
        if (isUpperCase == -1) {
            isUpperCase = this.keyboardType == 0 ? 1 : 0;
        }
        // Every Button in every TableRow of the letter keyboard is relabeled in the new case;
        // children that are not rows or buttons are left alone.
        int rowCount = this.abcKeyboard.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            View rowView = this.abcKeyboard.getChildAt(i);
            if (rowView instanceof TableRow) {
                TableRow row = (TableRow) rowView;
                int cellCount = row.getChildCount();
                for (int j = 0; j < cellCount; j++) {
                    View cellView = row.getChildAt(j);
                    if (cellView instanceof Button) {
                        Button button = (Button) cellView;
                        String letter = button.getText().toString();
                        button.setText(isUpperCase == 0 ? letter.toLowerCase()
                                : letter.toUpperCase());
                    }
                }
            }
        }
        // Stored only after the relabeling, so the next -1 call toggles from the state now on
        // screen.
        this.keyboardType = isUpperCase;
        ImageButton keyButton = (ImageButton) findViewById(MarketConfig
                .getResourceId(resources, "key_changetype", "id"));
        // The case key shows market_key_up for lower case and market_key_up_select for upper case.
        if (isUpperCase == 0) {
            keyButton.setImageResource(MarketConfig.getResourceId(
                    resources,
					"market_key_up", "drawable"));
        } else {
            keyButton.setImageResource(MarketConfig.getResourceId(resources,
					"market_key_up_select", "drawable"));
        }
    }

    /**
     * 查询
     * 
     * @param token
     */
    private void query(String token) {
        // The text is trimmed, so a field of only spaces counts as blank: the inquiry_alert toast
        // is shown and nothing is sent.
        String input = searchEdit.getText().toString().trim();
        if (input == null || ("").equals(input.trim())) {
            Toast.makeText(this, MarketConfig.getResourceId(resources, "inquiry_alert", "string"),
                    Toast.LENGTH_LONG).show();
        } else {
            // In add mode the typed code becomes the title of a NewsList request. Its page size
            // comes from MarketConfig.refreshSecondsK and its start index is 0. resultHandler is
            // assigned before the request is sent through HistoryDownloader.getInstance(0) and
            // before the QueryWorkerRunnable thread starts.
            if (isAddMode) {
				selectedCode = searchEdit.getText().toString().trim();
				if (!"".equals(selectedCode)) {
					queryRequest = new NewsList();
					queryRequest.title = selectedCode;
					queryRequest.pageSize = MarketConfig.refreshSecondsK;
					queryRequest.startIndex = 0;
					requestSender = HistoryDownloader.getInstance(0);
					resultHandler = new QueryResultHandler(this);
					requestSender.requestNewsList(queryRequest);
					new Thread(new QueryWorkerRunnable(this)).start();

				}
			} else {
                // Without add mode, nextActivityName picks the handler for the raw input; a null
                // or unrecognised name falls back to StockSearcher with the market token.
                if (nextActivityName != null) {
                    if ("PriceDetail".equals(nextActivityName)) {
                        new StockInquirer().inquire(InquiryActivity.this,
                                input, selectedIds);
                    } else if ("DetailList".equals(nextActivityName)) {
                        new DetailListOpener().open(this, input, selectedIds);
                    } else if ("KLine".equals(nextActivityName)) {
                        // nextActivityName is only non-null when onResume found intent extras, so
                        // getExtras() is non-null here; "periodtype" is read as an int.
                        Intent intent = this.getIntent();
                		Bundle extras = intent.getExtras();
                		int periodType = extras.getInt("periodtype");
                        new SearchHolder().open(this, periodType, input);
                    } else if ("teletext".equals(nextActivityName)) {//查询的是新闻信息
    					queryTeletext();
                    } else {
						new StockSearcher().search(this,input,token);
                    }
                } else {
					new StockSearcher().search(this,input,token);
                }
                // Focus goes back to the search field after every non-add search.
                searchEdit.requestFocus();
            }
        }
    }

    /**
     * 根据输入内容刷新搜索结果列表
     */
    private void refreshList() {
        // Fresh lists on each rebuild keep the row ids, which start at 0, lined up with list
        // indexes; the table is emptied before rows are added again.
        rowIds = new ArrayList();
        rowValues = new ArrayList();
        rowExchanges = new ArrayList();
        TableLayout table = (TableLayout) findViewById(MarketConfig
                .getResourceId(resources, "Inquiry_TableLayout", "id"));
        table.removeAllViews();

        table.setStretchAllColumns(true);

        TextView sampleView = new TextView(InquiryActivity.this);
        Paint ph = sampleView.getPaint();
        Paint.FontMetrics fontMetrics = ph.getFontMetrics();
        // Padding is a quarter of the default TextView line height: ceil(descent - top) shifted
        // right by 2. For example, a height of 30 gives 7.
        int textSize = (int) Math.ceil(fontMetrics.descent - fontMetrics.top) >> 2;

        // The input is uppercased but not trimmed; empty text leaves the table empty.
        String input = searchEdit.getText().toString().toUpperCase();

        if (!"".equals(input)) {
            TextView tv;
            TextView nameTextView;
            // Each indexNames key is split at the first '|' into pinyin and stockId, and
            // stockIdShort is stockId without its first character, uppercased.
            for (Object item : MarketConfig.indexNames.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                String key = (String) entry.getKey();
                int slash = key.indexOf("|");
                String pinyin = StringUtil.substringRange(key, 0, slash);
                String stockId = StringUtil.substringRange(key, slash + 1, key
                        .length());
                String stockIdShort = StringUtil.substringRange(stockId, 1,
                        stockId.length()).toUpperCase();
                // 代码格式：拼音码|市场|代码
                if (pinyin.startsWith(input)) {
                    String value = (String) entry.getValue();
                    int p = value.indexOf("|");
                    // 名称格式：市场|名称
                    String exchange = StringUtil.substringRange(value, 0, p);
                    String stockName = StringUtil.substringRange(value, p + 1,
                            value.length());
                    TableRow row = new TableRow(this);

                    tv = new TextView(this);
                    tv.setText(pinyin);
                    tv.setTextColor(Color.RED);
                    tv.setPadding(0, textSize, 0, textSize);
                    row.addView(tv);

                    nameTextView = new TextView(this);
                    nameTextView.setText(stockName);
                    nameTextView.setTextColor(Color.RED);
                    nameTextView.setPadding(0, textSize, 0, textSize);
                    row.addView(nameTextView);

                    // The id is the list size before the add, which equals this row's index in all
                    // three lists.
                    row.setId(rowIds.size());

                    rowIds.add(stockId);
                    rowValues.add(stockName);
                    rowExchanges.add(exchange);

                    // The row of the previously chosen code gets the selected_color background, so
                    // it stays marked after the rebuild that onClick triggers.
                    if (stockId.equals(selectedCode)) {
                        row.setBackgroundColor(resources.getColor(MarketConfig
                                .getResourceId(resources, "selected_color", "color")));
                    }

                    // Row clicks land in the final else branch of onClick.
                    row.setOnClickListener(this);

                    table.addView(row, rowLayoutParams);
                } else if (stockIdShort.indexOf(input) >= 0) {
                    // Code matches show the code formatted by QuoteService.formatCode, in the
                    // default text colour.
                    String displayCode = QuoteService.formatCode(stockId);
                    String value = (String) entry.getValue();
                    int p = value.indexOf("|");
                    // 名称格式：市场|名称
                    String exchange = StringUtil.substringRange(value, 0, p);
                    String stockName = StringUtil.substringRange(value, p + 1,
                            value.length());
                    TableRow row = new TableRow(this);

                    tv = new TextView(this);
                    tv.setText(displayCode);
                    tv.setPadding(0, textSize, 0, textSize);
                    row.addView(tv);

                    nameTextView = new TextView(this);
                    nameTextView.setText(stockName);
                    nameTextView.setPadding(0, textSize, 0, textSize);
                    row.addView(nameTextView);

                    row.setId(rowIds.size());

                    rowIds.add(stockId);
                    rowValues.add(stockName);
                    rowExchanges.add(exchange);

                    if (stockId.equals(selectedCode)) {
                        row.setBackgroundColor(resources.getColor(MarketConfig
                                .getResourceId(resources, "selected_color", "color")));
                    }

                    row.setOnClickListener(this);

                    table.addView(row, rowLayoutParams);
                }
            }

            // Entries of classNameMap are matched by code substring only, after dropping the key's
            // first character, and are shown in white.
            for (Object item : MarketConfig.classNameMap.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                String key = (String) entry.getKey();
                String shortCode = StringUtil.substringRange(key, 1, key
                        .length()).toUpperCase();
                // 如果代码存在着输入内容
                if (shortCode.indexOf(input) >= 0) {
                    String exchange;
                    String stockName;

                    String value = (String) entry.getValue();
                    // 名称格式：市场|名称
                    if (value == null || "".equals(value)) {
                        value = shortCode;
                    }
                    int exchangeIndex = value.indexOf("|");
                    if (exchangeIndex >= 0) {
                        exchange = StringUtil.substringRange(value, 0,
                                exchangeIndex);
                        stockName = StringUtil.substringRange(value,
                                exchangeIndex + 1, value.length());
                        if ("".equals(stockName)) { // 如果名称没有，取代码
                            stockName = shortCode;
                        }
                    } else { // 如果没有|
                        // With no '|' in the value, the exchange defaults to "3" and the whole
                        // value is the name. For example, an empty value for key "X123" gives name
                        // "123" and exchange "3".
                        exchange = "3";
                        stockName = value;
                    }

                    String codeMid = QuoteService.formatCode(key);
                    TableRow row = new TableRow(this);

                    tv = new TextView(this);
                    tv.setText(codeMid);
                    tv.setTextColor(Color.WHITE);
                    tv.setPadding(0, textSize, 0, textSize);
                    row.addView(tv);

                    nameTextView = new TextView(this);
                    nameTextView.setText(stockName);
                    nameTextView.setTextColor(Color.WHITE);
                    nameTextView.setPadding(0, textSize, 0, textSize);
                    row.addView(nameTextView);

                    row.setId(rowIds.size());

                    // The full key, not the formatted code, is stored, because onClick passes this
                    // value on as the stock code.
                    rowIds.add(key);
                    rowValues.add(stockName);
                    rowExchanges.add(exchange);

                    if (key.equals(selectedCode)) {
                        row.setBackgroundColor(resources.getColor(MarketConfig
                                .getResourceId(resources, "selected_color", "color")));
                    }

                    row.setOnClickListener(this);

                    table.addView(row, rowLayoutParams);
                }
            }
        }
		// The overlays are set up again and the tel image hidden after every rebuild, as onResume
		// also does.
		super.setupOverlays(this);
		super.getTelImageView().setVisibility(View.GONE);
	}

    private void queryTeletext() {
        // Acts only for the teletext target; the trimmed search text is passed as the key to
        // TeletextLauncher.
        if ("teletext".equals(nextActivityName)) {
            String key = searchEdit.getText().toString().trim();
            System.out.println("key:" + key);
            new TeletextLauncher().open(this, key);
        }
    }

    /**
     * 确定
     */
    public final void submit() {
        // With the market switch on, the current MarketConfig.userToken selects the market;
        // otherwise an empty token is passed.
        if (MarketConfig.marketSwitchEnabled) {
            query(MarketConfig.userToken);
        } else {
            query("");
        }
    }

    /**
     * 将按键文字插入输入框
     * 
     * @param v
     */
    public void addKey(View v) {
        // No key is accepted once the text holds 20 characters, even when a selection would be
        // replaced.
        if (searchEdit.getText().length() < 20) {
            if (v instanceof Button) {
                Button btn = (Button) v;
                String key = btn.getText().toString();
                int start = searchEdit.getSelectionStart();
                int end = searchEdit.getSelectionEnd();
                // The selection ends are put in order so that start <= end before the text is
                // edited.
                if (start > end) {
                    int temp = start;
                    start = end;
                    end = temp;
                }

                StringBuffer newText = new StringBuffer(searchEdit.getText());
                // Any selected text is replaced by the key. For example, "AB" with the caret at 1
                // and key "C" gives "ACB" with the caret at 2.
                if (end > start) {
                    newText.delete(start, end);
                }
                if (start < newText.length()) {
                    newText.insert(start, key);
                } else {
                    newText.append(key);
                }
                cursorPosition = start + key.length();
                searchEdit.setText(newText);
                searchEdit.setSelection(cursorPosition);
                // Every key press filters the result table again.
                refreshList();
            }
        }
    }

    /**
     * 功能 : 搜索页面点击事件处理方法。
     * <p>
     * 
     * @param v由于button均设置了onclick事件，故该方法几乎处理了所有的点击事件。
     */
    @Override
    public void onClick(View v) {
        // 市场
        if (v.getId() == MarketConfig.getResourceId(resources, "marketType", "id")) {
            // The market toggle flips the static MarketConfig.userToken between "N" and blank.
            // Because the field is static, the choice persists, and onResume shows the same label
            // from it.
            if ("".equals(MarketConfig.userToken.trim())) {
                MarketConfig.userToken = "N";
            } else {
                MarketConfig.userToken = "";
            }
            int resId = MarketConfig.getResourceId(resources,
					"market_search_all", "string");
            if ("N".equals(MarketConfig.userToken.trim())) {
                resId = MarketConfig.getResourceId(resources,
						"market_search_us", "string");
            }
            marketTypeView.setText(resId);
        } else if (v.getId() == MarketConfig.getResourceId(resources,
				"keyborad_clearall", "id")) {// 清空
            // Clear-all empties the field and the visible table without running refreshList.
            searchEdit.setText("");
            TableLayout table = (TableLayout) findViewById(MarketConfig
                    .getResourceId(resources,
							"Inquiry_TableLayout",
							"id"));
            table.removeAllViews();
        } else if (v.getId() == MarketConfig.getResourceId(resources,
				"keyborad_type_switch", "id")) {
            Button btn = (Button) v;
            // A button labeled "abc" shows the letter keyboard, relabels itself "123" and forces
            // lower case; otherwise it shows the number keyboard.
            if ("abc".equals(btn.getText())) {
                btn.setText("123");
                abcKeyboard.setVisibility(View.VISIBLE);
                numberKeyboard.setVisibility(View.GONE);
                this.switchLetterCase(0);
            } else {
                btn.setText("abc");
                abcKeyboard.setVisibility(View.GONE);
                numberKeyboard.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == MarketConfig.getResourceId(resources,
				"keyborad_state", "id")) {
            Button btn = (Button) v;
            // The button's label is compared with the key_hidden string to decide whether to hide
            // or show keyboard_linearlayout, and the label is swapped to match.
            if (btn.getText().equals(
                    resources.getString(MarketConfig.getResourceId(resources, "key_hidden", "string")))) {
                btn.setText(MarketConfig.getResourceId(resources, "key_show",
                        "string"));
                findViewById(
                        MarketConfig.getResourceId(resources,
								"keyboard_linearlayout", "id"))
                        .setVisibility(View.GONE);
            } else {
                btn.setText(MarketConfig.getResourceId(resources, "key_hidden",
                        "string"));
                findViewById(
                        MarketConfig.getResourceId(resources,
								"keyboard_linearlayout", "id"))
                        .setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == MarketConfig.getResourceId(resources,
				"key_numberclear", "id") || v.getId() == MarketConfig.getResourceId(resources,
				"key_abcclear", "id")) {// 键盘中的清除按钮
            int start = searchEdit.getSelectionStart();
            int end = searchEdit.getSelectionEnd();
            if (start > end) {
                int temp = start;
                start = end;
                end = temp;
            }

            StringBuffer newText = new StringBuffer(searchEdit.getText());
            // With a selection the clear key deletes it; with none it deletes the character before
            // the caret, so "ABC" with the caret at 2 gives "AC" with the caret at 1. At caret 0
            // nothing changes, but the list is still rebuilt.
            if (end > start) {
                newText.delete(start, end);
                cursorPosition = start;
                searchEdit.setText(newText);
                searchEdit.setSelection(cursorPosition);

            } else if (start > 0) {
                newText.delete(start - 1, end);
                cursorPosition = start - 1;
                searchEdit.setText(newText);
                searchEdit.setSelection(cursorPosition);
            }
            refreshList();
        } else if (v.getId() == MarketConfig.getResourceId(resources,
				"key_changetype", "id")) {// 大小写切换
            // -1 makes switchLetterCase toggle the case instead of setting it.
            this.switchLetterCase(-1);

        } else if (v.getId() == MarketConfig.getResourceId(resources,
				"inquiry_ok", "id")) {
            submit();
        } else {
            if (isAddMode) {
				// Row ids are list indexes, so the bound check and the 2000 ms gap decide whether
				// a row click is accepted.
				if (v.getId() < rowIds.size()
						&& System.currentTimeMillis() - lastClickTime > 2000) {
					// 当前点中的该行的id的赋值给“选中的stock”
					selectedCode = (String) rowIds.get(v.getId());
					// refreshList rebuilds the lists from unchanged text, so the same index still
					// addresses the same entry after the call; this is needed for the highlight.
					refreshList();

					String[] ids = new String[rowIds.size()];
					for (int i = 0; i < ids.length; i++) {
						ids[i] = (String) rowIds.get(i);
					}
					// In add mode the picked code goes to QuoteService.addStock; no other screen
					// is opened.
					QuoteService.addStock(this, selectedCode);
					lastClickTime = System.currentTimeMillis();
					return;
				}
			} else {
                if (v.getId() < rowIds.size()
                        && System.currentTimeMillis() - lastClickTime > 2000) {
                    // 当前点中的该行的id的赋值给“选中的stock”
                    selectedCode = (String) rowIds.get(v.getId());
                    refreshList();

                    // A snapshot of every listed code, passed to the next screen together with the
                    // picked one.
                    String[] ids = new String[rowIds.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = (String) rowIds.get(i);
                    }
                    if (nextActivityName != null) {
                        if ("PriceDetail".equals(nextActivityName)) {
                            new QuoteRequester().loadQuote(this,
                            		selectedCode,ids,PriceDetail.class,true);
                        } else if ("DetailList".equals(nextActivityName)) {
                            // The exchange string is parsed to an int, with 0 when it cannot be
                            // parsed.
                            new DetailInfoLauncher().open(this, selectedCode,(String) rowValues.get(v.getId()),
								NumberUtils.parseIntOrDefault((String) rowExchanges.get(v.getId()), 0),ids,true);
                        } else if ("KLine".equals(nextActivityName)) {
                            Intent intent = this.getIntent();
                    		Bundle extras = intent.getExtras();
                    		int periodType = extras.getInt("periodtype");
							new KlineLauncher().open(this,
															periodType, selectedCode,
															(String) rowValues.get(v.getId()),
															NumberUtils
																	.parseIntOrDefault(
																			(String) rowExchanges.get(v.getId()),
																			0),
															true);
                        } else if ("teletext".equals(nextActivityName)) {
                            // For teletext the first character of the picked code is dropped
                            // before it is used as the key.
                            String rid = selectedCode.substring(1);
                            new TeletextLauncher().open(this, rid);
                        } else {
                            new QuoteRequester().loadQuote(this,
									(String) rowIds.get(v.getId()),
									ids,DetailTrend.class, true);

                        }
                    } else {
                        new QuoteRequester().loadQuote(this,
								(String) rowIds.get(v.getId()),
								ids, DetailTrend.class, true);
                    }
                    // When the screen that opened the search was a detail, list, price or KLine
                    // activity, removeCurrentActivity is called after the new screen is launched.
                    if (currentActivity instanceof DetailTrend
                            || currentActivity instanceof DetailList
                            || currentActivity instanceof PriceDetail
                            || currentActivity instanceof KLineActivity) {
                        removeCurrentActivity();
                    }

                    // Only accepted clicks reset the 2000 ms window; the return skips nothing
                    // else.
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requesting no title must happen before setContentView, or the window feature call fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Every view, string and drawable is looked up by name through MarketConfig.getResourceId
        // with these resources, so it is set before any lookup.
        resources = getResources();
        MarketConfig.applyLocale(resources);
        setContentView(MarketConfig.getResourceId(resources,
                "market_inquiry",
                "layout"));
        ToolBar mToolBar = new ToolBar(this,
                0,
                new InquiryBackListener(this));
        mToolBar.setTitleResId(MarketConfig.getResourceId(resources,
				"inquiry_label", "string"));
        mToolBar.setActionResId(MarketConfig.getResourceId(resources,
				"prev_back", "string"));
        LinearLayout toptoolbar = (LinearLayout) findViewById(MarketConfig
                .getResourceId(resources, "topLinearLayout", "id"));
        toptoolbar.addView(mToolBar);

        LinearLayout bottomtoolbar = (LinearLayout) findViewById(MarketConfig
                .getResourceId(resources, "bottomLinearLayout", "id"));
        // The bottom bar is built only when the layout has no child yet, so it is never added
        // twice; it gets five menu items, each with a label and two icons.
        if (bottomtoolbar.getChildCount() == 0) {
            ToolBar toolBar = new ToolBar(this, 1, null);
            bottomtoolbar.addView(toolBar);
            toolBar.addItem(new MenuItemData(MarketConfig
                            .getResourceId(resources,
                                    "bottom_choice", "string"), MarketConfig
                            .getResourceId(resources,
                                    "menu_zixuan1", "drawable"), MarketConfig
                            .getResourceId(resources,
                                    "menu_zixuan2", "drawable")));
            toolBar.addItem(new MenuItemData(MarketConfig
                            .getResourceId(resources,
                                    "bottom_rank", "string"), MarketConfig
                            .getResourceId(resources,
                                    "menu_paihangbang1", "drawable"),
                    MarketConfig.getResourceId(resources,
                            "menu_paihangbang2", "drawable")));
            toolBar.addItem(new MenuItemData(MarketConfig
                            .getResourceId(resources,
                                    "bottom_index", "string"), MarketConfig
                            .getResourceId(resources,
                                    "menu_zhishu1", "drawable"), MarketConfig
                            .getResourceId(resources,
                                    "menu_zhishu2", "drawable")));
            toolBar.addItem(new MenuItemData(MarketConfig
                    .getResourceId(resources,
                            "bottom_inquiry", "string"), MarketConfig
                    .getResourceId(resources,
                            "menu_geguziliao1", "drawable"), MarketConfig
                    .getResourceId(resources,
                            "menu_geguziliao2", "drawable")));
            toolBar.addItem(new MenuItemData(MarketConfig
                            .getResourceId(resources,
                                    "bottom_back", "string"), MarketConfig
                            .getResourceId(resources,
                                    "menu_fanhui1", "drawable"), MarketConfig
                            .getResourceId(resources,
                                    "menu_fanhui2", "drawable")));
            InquiryBottomMenuListener listner = 
                    new InquiryBottomMenuListener(this);
            toolBar.setListener(listner);
        }

        marketTypeView = (TextView) findViewById(MarketConfig.getResourceId(
                resources, "marketType", "id"));
        marketTypeView.setOnClickListener(this);
        
        searchEdit = (EditText) findViewById(MarketConfig.getResourceId(
                resources, "inquiry_edittext", "id"));
        // With no input type and no focus, the system keyboard never opens, so only the on-screen
        // keys edit the text.
        searchEdit.setInputType(InputType.TYPE_NULL);
        searchEdit.setFocusable(false);
        // The previously current activity is saved before this activity registers itself as
        // current.
        ActivityStats stats = ActivityStats.getInstance(null);
        currentActivity = stats.getCurrentActivity();
        stats.setCurrentActivity(this);
        ActivityLifecycleHelper.register(this);
        
        abcKeyboard = (TableLayout) findViewById(MarketConfig.getResourceId(resources,
				"abc_keyboard_TableLayout",
                "id"));
        numberKeyboard = (TableLayout) findViewById(MarketConfig
                .getResourceId(resources,
						"number_keyboard_TableLayout",
                        "id"));
        typeSwitchButton = (Button) findViewById(MarketConfig
                .getResourceId(resources,
						"keyborad_type_switch", "id"));
        lineView = findViewById(MarketConfig.getResourceId(resources,
				"line", "id"));
        // The type switch and its divider are hidden for GLD once MarketConfig is loaded, and
        // always for TFS and ECG.
        if ("GLD".equalsIgnoreCase(MarketConfig.exchangeCode) && MarketConfig.isLoaded) {
            typeSwitchButton.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        if ("TFS".equalsIgnoreCase(MarketConfig.exchangeCode)
                || "ECG".equalsIgnoreCase(MarketConfig.exchangeCode)) {
            typeSwitchButton.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the teletext target, D-pad center runs the teletext query; the key event is still
        // passed to the superclass afterwards.
        if ("teletext".equals(nextActivityName)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    queryTeletext();
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Clearing the flag lets whatever watches isActive know the screen has left the
        // foreground.
        isActive = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The market label is refreshed from the static token, because it may have been changed on
        // another screen.
        int resId = MarketConfig.getResourceId(resources,
                "market_search_all", "string");
        if ("N".equals(MarketConfig.userToken.trim())) {
            resId = MarketConfig
                    .getResourceId(resources, "market_search_us",
                            "string");
        }
        marketTypeView.setText(resId);

        if (MarketConfig.marketSwitchEnabled) {
            marketTypeView.setVisibility(View.VISIBLE);
        } else {
            marketTypeView.setVisibility(View.GONE);
        }
        // isAddMode is reset first, so a resume without extras never stays in add mode;
        // nextActivityName and selectedIds are also reset to null.
        isAddMode = false;
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            this.nextActivityName = b.getString("nextactivity");
            selectedIds = this.getIntent().getExtras().getStringArray("ids");
            isAddMode =  b.getBoolean("isAdd",false);
        } else {
            nextActivityName = null;
            selectedIds = null;
        }
        ImageButton addButton = (ImageButton) findViewById(MarketConfig
                .getResourceId(resources, "inquiry_ok", "id"));
        // The submit button shows the add icon in add mode and the query icon otherwise.
        if (isAddMode) {
            addButton.setImageResource(MarketConfig
                    .getResourceId(resources, "add",
                            "drawable"));
        } else {
            addButton.setImageResource(MarketConfig
                    .getResourceId(resources, "market_key_query",
                            "drawable"));
        }
		
		
		super.setupOverlays(this);
		super.getTelImageView().setVisibility(View.GONE);


        // Each resume starts with an empty search field and an empty result table.
        searchEdit.setText("");
        TableLayout table = (TableLayout) findViewById(MarketConfig
                .getResourceId(resources, "Inquiry_TableLayout", "id"));
        table.removeAllViews();
        
        // isActive is set to true before the cursor blink thread starts, because that thread is
        // started with this activity.
        isActive = true;
        new Thread(new CursorBlinkTask(this)).start();
    }

}
