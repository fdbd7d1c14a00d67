/*
 * Shows one category's items as a paged list of 20 per request, fetched through HistoryDownloader
 * and drawn as HTML rows in a TableLayout with the selected row highlighted. onResume reads the
 * category from the intent extras and builds the toolbars. It then either fetches a fresh page or
 * redraws the kept list. fetchPage works in list mode when selectedNewsId is negative and
 * otherwise requests trade-info detail for the selected item; each request is finished by a
 * separate worker runnable. The activity is also a Runnable: its refresh loop resends the list
 * request every MarketConfig.refreshSecondsM seconds, and downloadPdf keeps a small PDF cache on
 * external storage.
 */
package com.fennoto.common.market;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fennoto.common.common.component.MenuItemData;
import com.fennoto.common.common.component.ToolBar;
import com.fennoto.common.common.util.QuoteService;
import com.fennoto.common.market.data.RankList2;
import com.fennoto.common.market.data.StockInfo;
import com.fennoto.common.market.data.TradeInfo;
import com.fennoto.common.market.feed.HistoryDownloader;
import com.fennoto.common.market.feed.MarketConfig;
import com.fennoto.common.market.util.QueryTimeoutException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TreeMap;

public class NewsListActivity extends BaseActivity implements View.OnClickListener, Runnable {
	/**
	 * The list currently shown; renderList, appendNextPage and onClick read its entries and paging
	 * fields.
	 */
	RankList2 newsList;
	/**
	 * The list request last sent, which the refresh loop resends unchanged apart from its flag.
	 */
	RankList2 pendingRequest;
	TradeInfo detailRequest;
	/**
	 * Row index of the highlight, also used as the index into newsList.entries when a detail
	 * request is built.
	 */
	int selectedIndex = 0;
	private int itemCount = 0;
	/**
	 * Negative (-1) selects list mode in fetchPage and run; a non-negative value is the type of
	 * the chosen item and selects detail mode.
	 */
	int selectedNewsId = -1;
	int categoryId;
	
	Resources res;
	private TableRow.LayoutParams rowParams;
	private TableRow.LayoutParams lineParams;
	private int itemWidth;
	private String categoryTitle;
	Handler uiHandler;
	HistoryDownloader dataClient;
	ProgressDialog progressDialog;
	
	private long lastClickTime;
	/**
	 * Cleared by onClick so the next onResume redraws the kept list instead of refetching;
	 * onResume then sets it back to true.
	 */
	private Boolean reuseList = true;
	/**
	 * The refresh loop continues only while this is true and refreshThread is the running thread;
	 * onPause clears both.
	 */
	boolean running = true;
	Thread refreshThread = null;
	
	private File pdfFile;
    String pdfName;
    private String downloadDir = Environment.getExternalStorageDirectory() + "/SMXDown";
    /**
     * Cache files keyed by last-modified time in ascending order, so firstKey is the oldest; files
     * sharing a timestamp keep only the last one put.
     */
    private TreeMap cachedFiles;
	
	public NewsListActivity() {
		uiHandler = new NewsListHandler(this);
		pdfName = "";
	}
	
	final void renderList() {
		if (newsList != null && newsList.entries.size() > 0) {
			// The title shows page position from sortField and total, e.g. sortField 40 and total
			// 45 give 40/20+1 = 3 and 44/20+1 = 3, so "[3/3]".
			setTitle(categoryTitle + "[" + (newsList.sortField / 20 + 1) + "/" + ((newsList.total - 1) / 20 + 1) + "]");
			itemCount = newsList.entries.size();
			TableLayout table = (TableLayout) findViewById(MarketConfig.getResourceId(res, "News_TableLayout", "id"));
			table.removeAllViews();
			TextView temp = new TextView(this);
			Paint.FontMetrics fontMetrics = temp.getPaint().getFontMetrics();
	        int lineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.top);
	        rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

			for (int i = 0; i < itemCount; i++) {
				StockInfo sentence = (StockInfo) newsList.entries.get(i);
				// A one-pixel separator goes before every row except the first, using lineParams
				// built in onResume.
				if (i > 0) {
					View line = new View(this);
					line.setBackgroundColor(res.getColor(MarketConfig.getResourceId(res, "line_color", "color")));
					
					table.addView(line, lineParams);
				}

				TableRow row = new TableRow(this);
				// The row id equals its list index; onClick reads it back as the selected index.
				row.setId(i);
				String fg = "";
				// The selected row gets a blue background; every other row gets orange secondary
				// text.
				if (i == selectedIndex) {
					row.setBackgroundColor(Color.parseColor("#107DEF"));
				} else {
					fg = "#B35900";
				}
				StringBuffer sb = new StringBuffer();
				
				sb.append("&nbsp;&nbsp;" + sentence.code);
				sb.append("<br/><small><font color='" + fg + "'>");
				sb.append(sentence.market).append(" ").append(sentence.name).append(" ").append(sentence.pinyin);
				// Appends the 1-based position, so the first row ends in "(1)".
				sb.append(" ").append(String.format("(%d)", (i + 1)));
				sb.append("</font></small>");
				
				TextView text = new TextView(this);
				text.setText(Html.fromHtml(sb.toString()));
				text.setSingleLine(false);
				text.setWidth(itemWidth);
				text.setGravity(Gravity.CENTER_VERTICAL);
				text.setPadding(10, 5, 10, 5);
				text.setTextSize(18);
				row.addView(text, rowParams);

				row.setOnClickListener(this);
				table.addView(row, rowParams);
			}
			
			// Remaining item count for the append button, e.g. total 45, count 20 and sortOrder 20
			// give 45 - 40 = 5; no button is added when nothing remains.
			int residue = newsList.total - (newsList.count + newsList.sortOrder);
			if (residue > 0) {
				TableRow row = new TableRow(this);
				Button button = new Button(this);
				String s2 = getString(MarketConfig.getResourceId(res, "news_append1", "string")).toString();
				String s3 = getString(MarketConfig.getResourceId(res, "news_append2", "string")).toString();
				button.setText(s2 + String.valueOf(residue) + s3);

				row.addView(button, rowParams);
				table.addView(row, rowParams);
				
				button.setOnClickListener(new AppendButtonListener(this, button));
			}
		}
		// Runs even when the list is null or empty, so overlays are set up on every render.
		super.setupOverlays(this);
	}
	
	/**
	  *  @param file 目标文件
	  *  @param inputStream 输入流 
	  */  
	private static void downloadToFile(File file, InputStream inputStream) { 
		// Null input or target is ignored without error.
		if(inputStream == null || file == null) {
			return;
		}
		// Missing parent directories are created; if the parent exists and the file already has
		// content, it counts as cached and is left untouched.
		if(!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		} else if(file.getParentFile().exists() && file.length()!=0) {//已经有了缓存文件
			return;
		}
	     try {
	         //获取输出流 
	         OutputStream os = new FileOutputStream(file);
	         // Copies in 512-byte chunks until read returns -1 at end of stream.
	         byte[] buffer = new byte[512];
	         while (true) {
	             int temp = inputStream.read(buffer);
	             if (temp == -1){
	                    break;
	             }
	             os.write(buffer, 0, temp);
	             // The stream is flushed after every 512-byte chunk. A read or write error removes
	             // the partial file and reaches the caller as an unchecked exception.
	             os.flush();
	         }
	         os.close();
	         Log.i("info", "下载完成");
	     } catch (FileNotFoundException e) {
	         e.printStackTrace();
	     	} catch (IOException e) {
	         e.printStackTrace();
	         file.delete();
	         throw new RuntimeException(e);
	     }
	}

	/**
	 * Rebuilds cachedFiles from the directory and logs each path with its timestamp in ascending
	 * time order; the returned array is the raw listing, not the sorted order.
	 */
	private File[] listCachedFiles(File dir) {
		cachedFiles = new TreeMap();
		File[] files = dir.listFiles();
		for(File f : files) {
			Long t = new Long(f.lastModified()); 
			cachedFiles.put(t, f);
		}
		for(Object time : cachedFiles.keySet()) {
			File f = (File) cachedFiles.get(time);
			System.out.println(f.getPath() + "\t======" + time);
		}
		return files;
	}

	/**
	 * A dim amount of 0.001 with FLAG_DIM_BEHIND leaves the content behind the dialog almost
	 * undimmed.
	 */
	private void dimProgressDialog() {
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		lp.dimAmount = 0.001F;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	/**
	 * In list mode the request carries categoryId in pageSize, start position 0 in count and 20 in
	 * offset; appendNextPage uses the same layout with a later start.
	 */
	final void fetchPage() {
		if (selectedNewsId < 0) {	//获取列表数据
			pendingRequest = new RankList2();
			pendingRequest.pageSize = categoryId;
			pendingRequest.count = 0;
			pendingRequest.offset = 20;
			pendingRequest.flag = 0;
			
			dataClient = HistoryDownloader.getInstance(0);
			MarketConfig.isRunning = false;
            dataClient.requestRankList(pendingRequest);
            new Thread(new FetchListRunnable(this)).start();
		} else {
			// Detail mode copies market, code and lotSize of the item at selectedIndex into the
			// request, so newsList must already hold that index.
			StockInfo item = (StockInfo) newsList.entries.get(selectedIndex);
			detailRequest = new TradeInfo();
			detailRequest.type = selectedNewsId;
			detailRequest.date = item.market;
			detailRequest.time = item.code;
			detailRequest.count = item.lotSize;
			detailRequest.flag = 0;
			
			dataClient = HistoryDownloader.getInstance(0);
			MarketConfig.isRunning = false;
            dataClient.requestTradeInfo(detailRequest);
            new Thread(new FetchDetailRunnable(this)).start();
		}
	}
	
	// 请求下一页列表数据，已到末页时关闭进度框
	final void appendNextPage() {
		// Next start is sortField + sortOrder, e.g. 0 + 20 = 20 with total 45 requests from 20; a
		// start of 40 + 20 = 60 only dismisses the dialog.
		int start = newsList.sortField + newsList.sortOrder;
		if (start >= newsList.total) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} else {
			pendingRequest = new RankList2();
			pendingRequest.pageSize = categoryId;
			pendingRequest.count = start;
			pendingRequest.offset = 20;
			pendingRequest.flag = 0;
			
			dataClient = HistoryDownloader.getInstance(0);
			MarketConfig.isRunning = false;
			dataClient.requestRankList(pendingRequest);
			new Thread(new AppendPageRunnable(this)).start();
		}
	}
	
	@Override
	protected final void onRefresh() {
		// Resets to list mode before fetching, so a refresh always reloads the list even after a
		// detail was chosen.
		running = true;
		selectedNewsId = -1;
		progressDialog.show();
		dimProgressDialog();
		fetchPage();
		// A refresh thread starts only with a positive interval and no live thread, so repeated
		// refreshes do not stack loops.
		if (MarketConfig.refreshSecondsM > 0 && (refreshThread == null || (refreshThread != null && !refreshThread.isAlive()))) {
			refreshThread = new Thread(this);
			refreshThread.start();
		}
    }
	
	/**
	 * Returns true when the PDF is cached or downloaded, false when external storage is not
	 * mounted or any exception occurs.
	 */
	public final boolean downloadPdf(String url) {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 判断sd卡是否存在
	            // A ".pdf" URL keeps its last path segment, e.g. "a/b/report.pdf" becomes
	            // "report.pdf"; otherwise the last 9 characters plus ".PDF" form the name, and a
	            // URL shorter than 9 characters throws and ends in false.
	            if (url.endsWith(".pdf") || url.endsWith(".PDF")) {
	            	pdfName = url.substring(url.lastIndexOf("/")+1, url.length());
	            } else {
	            	pdfName = url.substring(url.length()-9, url.length()) + ".PDF";
	            }
	            pdfFile = new File(downloadDir + "/" + pdfName);
	            File downDir = new File(downloadDir); 
	            Log.i("info===", downDir.exists() + "===" + pdfName);
	            // A non-empty file under an existing directory is a cache hit, and no download
	            // happens.
	            if((pdfFile.getParentFile().exists() && pdfFile.length()!=0)) { // 存在缓存文件
	            	return true;
	            } else if(downDir.exists()) {
					File[] caches = listCachedFiles(downDir);
					Log.i("info", caches.length + "---");
					// At 15 or more cached files, one file with the earliest modification time is
					// deleted before the new download.
					if(caches.length >= 15) { // 缓存文件过多时删除最旧的文件
						String oldestPdfName = ((File)cachedFiles.get(cachedFiles.firstKey())).getPath();
						File oldestPdfFile = new File(oldestPdfName);
						if(oldestPdfFile.exists()) {
							oldestPdfFile.delete();
						}
					}
				}
	            // 构造PDF缓存文件
				InputStream is = HttpFetcher.fetchEntity(url).getContent();
				downloadToFile(pdfFile, is); 
				is.close();
				return true;
			}  else {
				return false;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		// Ignores ids outside the list and clicks within 2000 ms of the last accepted one.
		if (view.getId() < newsList.entries.size() && (System.currentTimeMillis() - lastClickTime) > 2000) {
			// Keeps the current list for the next onResume instead of refetching it.
			reuseList = false;
			selectedIndex = view.getId();
			selectedNewsId = ((StockInfo) newsList.entries.get(selectedIndex)).type;
			// Redraws first so the new highlight shows while the detail request runs.
			renderList();
			lastClickTime = System.currentTimeMillis();
			progressDialog.show();
			fetchPage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		res = getResources();
		MarketConfig.applyLocale(res);
		setContentView(MarketConfig.getResourceId(res, "market_newslist", "layout"));

		Resources resources = this.getResources();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(resources.getString(MarketConfig.getResourceId(resources, "progress_msg", "string")));
		progressDialog.setIndeterminate(true);
		progressDialog.setMax(100);
		progressDialog.incrementProgressBy(30);
		progressDialog.incrementSecondaryProgressBy(70);
		// The dialog cannot be cancelled by touch or back; its key events go to ListKeyListener
		// instead.
		progressDialog.setCancelable(false);
		dimProgressDialog();
		progressDialog.setOnKeyListener(new ListKeyListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back brings the category screen forward with REORDER_TO_FRONT and returns true, so super
		// is not called.
		case KeyEvent.KEYCODE_BACK: {
			Intent intent = new Intent();
			intent.setClass(this, NewsCategoryActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			return true;
		}
		case KeyEvent.KEYCODE_DPAD_CENTER:
			progressDialog.show();
			dimProgressDialog();
			// The item type is read from pendingRequest.entries at selectedIndex before the detail
			// fetch.
			selectedNewsId = ((StockInfo) pendingRequest.entries.get(selectedIndex)).type;
			fetchPage();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (itemCount == 0) break;
			// Wraps upward; adding itemCount keeps the operand non-negative, e.g. index 0 of 5
			// gives (0 - 1 + 5) % 5 = 4.
			selectedIndex = (selectedIndex - 1 + itemCount) % itemCount;
			renderList();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (itemCount == 0) break;
			// Wraps downward, e.g. index 4 of 5 gives (4 + 1) % 5 = 0.
			selectedIndex = (selectedIndex + 1) % itemCount;
			renderList();
			break;
		}
		
		// Every key other than back is also passed to the base class, including the ones handled
		// above.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		// Stops the refresh loop: it exits at its next check because running is false and it is no
		// longer refreshThread.
		this.running = false;
		this.refreshThread = null;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		TableLayout table = (TableLayout) findViewById(MarketConfig.getResourceId(res, "News_TableLayout", "id"));
		table.removeAllViews();
		// Without extras the title is null and the category id is 0.
		if (this.getIntent().getExtras() != null) {
			categoryTitle = this.getIntent().getExtras().getString("title");
			categoryId = this.getIntent().getExtras().getInt("categoryid");
		} else {
			categoryTitle = null;
			categoryId = 0;
		}
		
		LinearLayout topLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "topLinearLayout", "id"));
		ToolBar myMenuBar;
		// The top toolbar is created once and reused on later resumes.
		if (topLayout.getChildCount() == 0) {
			myMenuBar = new ToolBar(this, 0, null);
			topLayout.addView(myMenuBar);
		} else {
			myMenuBar = (ToolBar) topLayout.getChildAt(0);
		}
		myMenuBar.setTitle(categoryTitle);
		
        myMenuBar.setActionResId(MarketConfig.getResourceId(res, "inquiry_text", "string"));
        myMenuBar.setListener(new NewsListInquiryListener(this));
        
		Display display = getWindowManager().getDefaultDisplay();
		// Each row's text is given the full display width.
		itemWidth = display.getWidth();
		// Separators are one pixel high with 5-pixel margins above and below.
		lineParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, 1);
        lineParams.setMargins(0, 5, 0, 5);
        
		selectedNewsId = -1;
		// Fetches unless onClick cleared reuseList and a list with positive sortOrder is already
		// held.
		if (reuseList || newsList == null || newsList.sortOrder <= 0) {
	        dataClient = HistoryDownloader.getInstance(0);
			progressDialog.show();
			fetchPage();
		} else {
			reuseList = true;
			renderList();
		}
		
		LinearLayout topLayout2 = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "topLinearLayout", "id"));
		
		if (topLayout2.getChildCount() == 0) {
			ToolBar myMenuBar2 = new ToolBar(this, 0, null);
			myMenuBar2.setTitle(categoryTitle);
	        myMenuBar2.setActionResId(MarketConfig.getResourceId(res, "inquiry_text", "string"));
	        myMenuBar2.setListener(new NewsListInquiryTextListener(this));
			topLayout2.addView(myMenuBar2);
		}
		
		// The bottom bar is built only once, with five items handled by BottomMenuListener.
		LinearLayout bottomLayout = (LinearLayout) findViewById(MarketConfig.getResourceId(res, "bottomLinearLayout", "id"));
		if (bottomLayout.getChildCount() == 0) {
			ToolBar bottomBar = new ToolBar(this, 1, null);
			bottomLayout.addView(bottomBar);
			bottomBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_choice", "string"), 
					MarketConfig.getResourceId(res, "menu_zixuan1", "drawable"), MarketConfig.getResourceId(res, "menu_zixuan2", "drawable")));
			bottomBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_rank", "string"), 
					MarketConfig.getResourceId(res, "menu_paihangbang1", "drawable"), MarketConfig.getResourceId(res, "menu_paihangbang2", "drawable")));
			bottomBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_index", "string"), 
					MarketConfig.getResourceId(res, "menu_zhishu1", "drawable"), MarketConfig.getResourceId(res, "menu_zhishu2", "drawable")));
			bottomBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_refresh", "string"), 
					MarketConfig.getResourceId(res, "menu_shuanxin1", "drawable"), MarketConfig.getResourceId(res, "menu_shuanxin2", "drawable")));
			bottomBar.addItem(new MenuItemData(MarketConfig.getResourceId(res, "bottom_back", "string"), 
					MarketConfig.getResourceId(res, "menu_fanhui1", "drawable"), MarketConfig.getResourceId(res, "menu_fanhui2", "drawable")));
			bottomBar.setListener(new BottomMenuListener(this));
		}
	}

	@Override
	public void run() {	//刷新线程
		try {
			// Checking refreshThread against the current thread lets onPause or a replacement
			// thread end this loop.
			while (running && refreshThread == Thread.currentThread()) {
				if (running) {
					// Resends only when the client has no pending request and the screen is in
					// list mode.
					if (dataClient.pendingRequest==null && selectedNewsId<0) {
						pendingRequest.flag = 0;
						MarketConfig.isRunning = false;
						dataClient.requestRankList(pendingRequest);
						try {
							// On success, message 0 goes to uiHandler; a timeout stops the loop,
							// reports the request through onStateChanged, clears the client's
							// pending request and dismisses the dialog.
							QuoteService.fetch(pendingRequest);
						    uiHandler.sendEmptyMessage(0);
						} catch (QueryTimeoutException e) {
							running = false;
							this.refreshThread = null;
					        onStateChanged(pendingRequest);
					        dataClient.pendingRequest = null;
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					}
				}
				// Waits refreshSecondsM seconds between passes; a non-positive value ends the loop
				// after one pass.
				if (MarketConfig.refreshSecondsM > 0) {
					Thread.sleep(MarketConfig.refreshSecondsM * 1000);
				} else {
					running = false;
				}
			}
			// Clears the reference only if it still points here, so a newer thread started by
			// onRefresh is kept.
			if (refreshThread == Thread.currentThread()) {
				running = false;
				this.refreshThread = null;
			}
		} catch (Exception e) {
			Log.e("NewsListActivity", "e:" + e);
		}
	}

}
