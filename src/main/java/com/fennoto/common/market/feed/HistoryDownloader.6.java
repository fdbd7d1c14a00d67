package com.fennoto.common.market.feed;

import android.os.Handler;
import android.util.Log;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.CodeFilter;
import com.fennoto.common.market.data.BoardList;
import com.fennoto.common.market.data.Category;
import com.fennoto.common.market.data.ChartSeries;
import com.fennoto.common.market.data.CodeList;
import com.fennoto.common.market.data.CodeList2;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.PendingRequest;
import com.fennoto.common.market.data.QuoteSnapshot;
import com.fennoto.common.market.data.SearchPage;
import com.fennoto.common.market.data.SymbolId;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class HistoryDownloader implements Runnable {
    private byte[] buffer;
    private Handler handler;
    public static HistoryDownloader instance;
	public SocketConnection connection = null;

	public PendingRequest pendingRequest;
	
	public final ExtendedResult login(String wifi, String QCID, byte[] requestData,
			int recv_flag) {
		int tmpPort = 10001;
		
		if (wifi.indexOf("GTJ") != -1){
			tmpPort = 32006;
		}else{
			tmpPort = 10001;
		}
		
		Socket socket = null;
		
		ExtendedResult localLoginResult1 = new ExtendedResult();
		localLoginResult1.resultCode = -1;

		InputStream in = null;
		OutputStream out = null;
		
		try {

			
			byte[] buf = new byte[64];
			byte[] lengthBuff = NumberUtils.intToBytes(64, 4); // 电文长度
			byte[] nPort = NumberUtils.intToBytes(tmpPort, 2); // 端口號
			byte[] sysTID = NumberUtils.resizeBytes("Trading".getBytes(), 10); // Trading
			byte[] nPackID = NumberUtils.pointZeroOneBytes();
			byte[] dataArray = NumberUtils.resizeBytes(wifi.getBytes(), 20); // wifi

			byte[] userArray = NumberUtils.resizeBytes(QCID.getBytes(), 20); // 帳戶號碼

			NumberUtils.copyBytesTo(lengthBuff, buf, 0);
			NumberUtils.copyBytesTo(nPort, buf, 4);
			NumberUtils.copyBytesTo(sysTID, buf, 6);
			NumberUtils.copyBytesTo(nPackID, buf, 16);
			NumberUtils.copyBytesTo(dataArray, buf, 24);
			NumberUtils.copyBytesTo(userArray, buf, 44);
			
			int selectPosition = MarketConfig.selectedPosition;
			Category category = (Category)MarketConfig.serverList.get(selectPosition);
			
			socket = new Socket(category.code, category.level);
					
			if (socket.isConnected()) {
				out = socket.getOutputStream();
				out.write(buf);
				out.flush();

				in = socket.getInputStream();
				byte[] bLenBuf = new byte[4];
				in.read(bLenBuf, 0, bLenBuf.length);
				int nPkgLen = NumberUtils.readSignedIntLittleEndian(bLenBuf, 0, bLenBuf.length);

				byte[] bFirstPkg = null;
				
				if (nPkgLen > 4) {
					bFirstPkg = new byte[nPkgLen - 4];

					in.read(bFirstPkg, 0, bFirstPkg.length);
				}
					
				if (bFirstPkg != null) {
					int nFuncNo = NumberUtils.readSignedIntLittleEndian(bFirstPkg, 0, 2);

					if (nFuncNo == 32002)
					{
						bLenBuf = new byte[4];
						
						in.read(bLenBuf, 0, bLenBuf.length);
						nPkgLen = NumberUtils.readSignedIntLittleEndian(bLenBuf, 0, bLenBuf.length);
						
						if( nPkgLen > 4 )
						{
							bFirstPkg = new byte[nPkgLen-4];
						
							in.read(bFirstPkg, 0, bFirstPkg.length);
							nFuncNo = NumberUtils.readSignedIntLittleEndian(bFirstPkg, 0, 2);

							if(nFuncNo==10002)
							{
								int nLogonflag = NumberUtils.readSignedIntLittleEndian(bFirstPkg, 2, 4);
								localLoginResult1.resultCode = nLogonflag;
							}
							else
							{
								localLoginResult1.resultCode =-1;
								return localLoginResult1;
							}
						}
						else
						{
							localLoginResult1.resultCode = -1;
							return localLoginResult1;
						}
					}
					else
					{
						//首筆通訊為登入驗證電文回復
						ExtendedResult localLoginResult2 = localLoginResult1;
						int nLogonflag = NumberUtils.readSignedIntLittleEndian(bFirstPkg, 2, 4);
				    	localLoginResult2.resultCode = nLogonflag;
					}

					if (localLoginResult1.resultCode == 0) {
						out.write(this.buffer);
						out.flush();

						out.write(requestData);
						out.flush();

						bLenBuf = new byte[4];
						in.read(bLenBuf, 0, bLenBuf.length);
						nPkgLen = NumberUtils.readSignedIntLittleEndian(bLenBuf, 0, bLenBuf.length);

						if (nPkgLen > 4) {
							bFirstPkg = new byte[nPkgLen - 4];

							in.read(bFirstPkg, 0, bFirstPkg.length);
						
							in.available();

							switch (recv_flag) {
								case 1:
									int nDataLen = NumberUtils.readSignedIntLittleEndian(bFirstPkg, 28, 4);
									ExtendedResult totalLoginResult = new ExtendedResult();
									totalLoginResult.total = nDataLen;
									totalLoginResult.resultCode = localLoginResult1.resultCode;

									return totalLoginResult;

								case 0:
									int i_NoCode = NumberUtils.readSignedIntLittleEndian(bFirstPkg, 6, 4);
									int i_NoDataIndic = NumberUtils.readSignedIntLittleEndian(bFirstPkg, 10, 4);
									float f_NowPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 57);
									float f_Qty = NumberUtils.readFloatLittleEndian(bFirstPkg, 61);
									float f_TotQty = NumberUtils.readFloatLittleEndian(bFirstPkg, 65);
									float f_BuyPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 69);
									float f_TotPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 73);
									float f_SellPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 77);
									float f_UpPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 81);
									float f_TUpDnPerc = (f_TotPri - f_NowPri) / f_NowPri * 100;
									float f_DownPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 85);
									
									float f_YDiffTgl = NumberUtils.readFloatLittleEndian(bFirstPkg, 89);
									float f_YUpDnPerc = NumberUtils.readFloatLittleEndian(bFirstPkg, 93);
									float f_LastCls = NumberUtils.readFloatLittleEndian(bFirstPkg, 97);
									
									float f_NeutPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 101);
									
									float f_Vol = NumberUtils.readFloatLittleEndian(bFirstPkg, 105);
									float f_Spd = NumberUtils.readFloatLittleEndian(bFirstPkg, 109);
									float f_YTdDiff = NumberUtils.readFloatLittleEndian(bFirstPkg, 113);
									float f_YHPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 117);
									float f_YLPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 121);
									float f_BuyUpD = NumberUtils.readFloatLittleEndian(bFirstPkg, 125);
									float f_SellUpD = NumberUtils.readFloatLittleEndian(bFirstPkg, 129);
									float f_BuyDwD = NumberUtils.readFloatLittleEndian(bFirstPkg, 133);
									float f_SellDwD = NumberUtils.readFloatLittleEndian(bFirstPkg, 137);
									float f_AspLstPre = NumberUtils.readFloatLittleEndian(bFirstPkg, 141);
									float f_AspMQPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 145);
									float f_AspMCPri = NumberUtils.readFloatLittleEndian(bFirstPkg, 149);
									float f_AspBestPre = NumberUtils.readFloatLittleEndian(bFirstPkg, 153);
									float f_AspM2LsP = NumberUtils.readFloatLittleEndian(bFirstPkg, 157);
									float f_AspM2HiP = NumberUtils.readFloatLittleEndian(bFirstPkg, 161);
									float f_AMBidLS = NumberUtils.readFloatLittleEndian(bFirstPkg, 165);
									float f_AMAskHS = NumberUtils.readFloatLittleEndian(bFirstPkg, 169);
									float f_AMBidLS2 = NumberUtils.readFloatLittleEndian(bFirstPkg, 173);
									float f_AMAskHS2 = NumberUtils.readFloatLittleEndian(bFirstPkg, 177);
									float f_AMBidLS3 = NumberUtils.readFloatLittleEndian(bFirstPkg, 181);
									float f_AMAskHS3 = NumberUtils.readFloatLittleEndian(bFirstPkg, 185);
									float f_AMBidLS4 = NumberUtils.readFloatLittleEndian(bFirstPkg, 189);
									float f_AMAskHS4 = NumberUtils.readFloatLittleEndian(bFirstPkg, 193);
									float f_AMBidLS5 = NumberUtils.readFloatLittleEndian(bFirstPkg, 197);
									float f_AMAskHS5 = NumberUtils.readFloatLittleEndian(bFirstPkg, 201);
									float f_ASpdRD = NumberUtils.readFloatLittleEndian(bFirstPkg, 205);
									float f_ASpdLD = NumberUtils.readFloatLittleEndian(bFirstPkg, 209);
									float f_AMidLRD = NumberUtils.readFloatLittleEndian(bFirstPkg, 213);
									float f_AMidLRS = NumberUtils.readFloatLittleEndian(bFirstPkg, 217);
									float f_AFRes = NumberUtils.readFloatLittleEndian(bFirstPkg, 221);
									float f_ASRes = NumberUtils.readFloatLittleEndian(bFirstPkg, 225);
									float f_AVCCV = NumberUtils.readFloatLittleEndian(bFirstPkg, 229);
									float f_ALSst = NumberUtils.readFloatLittleEndian(bFirstPkg, 233);
									float f_ALSRD = NumberUtils.readFloatLittleEndian(bFirstPkg, 237);
									float f_AYUCV = NumberUtils.readFloatLittleEndian(bFirstPkg, 241);

									f_BuyUpD = f_BuyUpD * 100;
									f_SellUpD = f_SellUpD * 100;
									f_BuyDwD = f_BuyDwD * 100;
									f_SellDwD = f_SellDwD * 100;
									f_AspLstPre = f_AspLstPre * 100;
									f_AspMQPri = f_AspMQPri * 100;
									f_AspMCPri = f_AspMCPri * 100;
									f_AspBestPre = f_AspBestPre * 100;
									f_AspM2LsP = f_AspM2LsP * 100;
									f_AspM2HiP = f_AspM2HiP * 100;

									f_ASpdRD = f_ASpdRD * 100;
									f_ASpdLD = f_ASpdLD * 100;
									f_AMidLRD = f_AMidLRD * 100;
									f_AMidLRS = f_AMidLRS * 100;
									f_AFRes = f_AFRes * 100;
									f_ASRes = f_ASRes * 100;
									f_AVCCV = f_AVCCV * 100;
									f_ALSst = f_ALSst * 100;
									f_ALSRD = f_ALSRD * 100;
									f_AYUCV = f_AYUCV * 100;
									
									ExtendedResult localLoginResult3 = new ExtendedResult();
									
									QuoteSnapshot localQuoteSnapshot = new QuoteSnapshot();
									localQuoteSnapshot.noCode = i_NoCode;
									localQuoteSnapshot.noDataIndic = i_NoDataIndic;
									localQuoteSnapshot.nowPri = f_NowPri;
									localQuoteSnapshot.qty = f_Qty;
									localQuoteSnapshot.totQty = f_TotQty;
									localQuoteSnapshot.buyPri = f_BuyPri;
									localQuoteSnapshot.totPri = f_TotPri;
									localQuoteSnapshot.sellPri = f_SellPri;
									localQuoteSnapshot.upPri = f_UpPri;

									localQuoteSnapshot.downPri = f_DownPri;
									localQuoteSnapshot.yDiffTgl = f_YDiffTgl;
									localQuoteSnapshot.yUpDnPerc = f_YUpDnPerc;
									localQuoteSnapshot.lastCls = f_LastCls;
									localQuoteSnapshot.neutPri = f_NeutPri;
									localQuoteSnapshot.vol = f_Vol;
									localQuoteSnapshot.spd = f_Spd;
									localQuoteSnapshot.yTdDiff = f_YTdDiff;
									localQuoteSnapshot.yHPri = f_YHPri;
									localQuoteSnapshot.yLPri = f_YLPri;

									localQuoteSnapshot.buyUpD = f_BuyUpD;
									localQuoteSnapshot.sellUpD = f_SellUpD;
									localQuoteSnapshot.buyDwD = f_BuyDwD;
									localQuoteSnapshot.sellDwD = f_SellDwD;
									localQuoteSnapshot.aspLstPre = f_AspLstPre;
									localQuoteSnapshot.aspMQPri = f_AspMQPri;
									localQuoteSnapshot.aspMCPri = f_AspMCPri;
									localQuoteSnapshot.aspBestPre = f_AspBestPre;
									localQuoteSnapshot.aspM2LsP = f_AspM2LsP;
									localQuoteSnapshot.aspM2HiP = f_AspM2HiP;

									localQuoteSnapshot.amBidLS = f_AMBidLS;
									localQuoteSnapshot.amAskHS = f_AMAskHS;
									localQuoteSnapshot.amBidLS2 = f_AMBidLS2;
									localQuoteSnapshot.amAskHS2 = f_AMAskHS2;
									localQuoteSnapshot.amBidLS3 = f_AMBidLS3;
									localQuoteSnapshot.amAskHS3 = f_AMAskHS3;
									localQuoteSnapshot.amBidLS4 = f_AMBidLS4;
									localQuoteSnapshot.amAskHS4 = f_AMAskHS4;
									localQuoteSnapshot.amBidLS5 = f_AMBidLS5;
									localQuoteSnapshot.amAskHS5 = f_AMAskHS5;

									localQuoteSnapshot.aSpdRD = f_ASpdRD;
									localQuoteSnapshot.aSpdLD = f_ASpdLD;
									localQuoteSnapshot.aMidLRD = f_AMidLRD;
									localQuoteSnapshot.aMidLRS = f_AMidLRS;
									localQuoteSnapshot.aFRes = f_AFRes;
									localQuoteSnapshot.aSRes = f_ASRes;
									localQuoteSnapshot.aVCCV = f_AVCCV;
									localQuoteSnapshot.aLSst = f_ALSst;
									localQuoteSnapshot.aLSRD = f_ALSRD;
									localQuoteSnapshot.aYUCV = f_AYUCV;

									localLoginResult3.resultCode = 1;
									localLoginResult3.payload = localQuoteSnapshot;
									localLoginResult3.resultCode = localLoginResult1.resultCode;
									
									//电文成功，返回数据
					   				return localLoginResult3;
								default:
									break;
							}
						}
					}
				}
			}

		} catch (Exception localException
		) {
			Log.e("DataService", "" + localException);
		} finally {
			try {
	            if (out != null){
	                out.close();
	            }
	            if (in != null){
	                in.close();
	            }
	            if (socket != null) {
	                socket.close();
	            }
	        } catch (Exception localExceptionClose) {
	            Log.e(getClass().getName() + "exec method error ! ", "" + localExceptionClose);
	        }
		}
		
		//返回登入结果
		return localLoginResult1;
	}
	
	public final void sendLoginId() {
		byte[] bLengthBuff = NumberUtils.intToBytes(40, 4); // 电文长度
		byte[] bLoginType = NumberUtils.intToBytes(30009, 2); // 權限類別
		byte[] bKeyBuff = MarketConfig.keyBuffer; // Key值
		byte[] bLoginId = NumberUtils.resizeBytes(MarketConfig.serverName.getBytes(), 30); // 帳戶號碼
		byte[] bBuff = new byte[40];

		System.out.println("##########################   GlobalUtil.loginId   " + MarketConfig.serverName );
		
		NumberUtils.copyBytesTo(bLengthBuff, bBuff, 0);
		NumberUtils.copyBytesTo(bLoginType, bBuff, 4);
		NumberUtils.copyBytesTo(bKeyBuff, bBuff, 6);
		NumberUtils.copyBytesTo(bLoginId, bBuff, 10);

		if (!MarketConfig.isRunning) {
			if (connection != null && connection.isConnected()) {
				System.out.println("##########################    getServicePkg");
				System.out.println("##########################    " + bBuff.length);
				connection.enqueue(bBuff);
			}
		}
	}

	public final void setHandler(Handler val) {
		this.handler = val;
	}

	public final void sendQuery(SearchPage query) {
		byte[] lengthBuff = NumberUtils.intToBytes(56, 4); // 电文长度
		byte[] funcNo = NumberUtils.intToBytes(15012, 2); // 电文选择
		byte[] keyBuff = MarketConfig.keyBuffer; // Key值
		byte[] queryBuff = NumberUtils.resizeBytes(query.query.getBytes(), 11); // 搜索内容
		byte[] indexBuff = NumberUtils.intToBytes(query.startIndex, 2); // 起始偏移
		byte[] maxBuff = NumberUtils.intToBytes(query.totalCount, 2); // 资料总笔数
		byte[] countBuff = NumberUtils.intToBytes(query.requestCount, 2); // 请求数量

		byte[] buff = new byte[56];

		NumberUtils.copyBytesTo(lengthBuff, buff, 0); // 电文长度
		NumberUtils.copyBytesTo(funcNo, buff, 4); // 电文功能
		NumberUtils.copyBytesTo(keyBuff, buff, 6); // Key值
		NumberUtils.copyBytesTo(queryBuff, buff, 39); // 搜索内容
		NumberUtils.copyBytesTo(indexBuff, buff, 50); // 起始索引
		NumberUtils.copyBytesTo(maxBuff, buff, 52); // 资料总笔数
		NumberUtils.copyBytesTo(countBuff, buff, 54); // 请求数量

		if (!MarketConfig.isRunning) {
			this.pendingRequest = query;
			if (connection != null && connection.isConnected()) {
				connection.enqueue(buff);
			}
		}
	}

	public final void sendNotify(ChartSeries series) {
		series.language = MarketConfig.languageIndex;

		byte[] lengthBuff = NumberUtils.intToBytes(54, 4); // 电文长度
		byte[] funcNo = NumberUtils.intToBytes(15069, 2); // 电文选择
		byte[] keyBuff = MarketConfig.keyBuffer; // Key值
		byte[] symBuff = NumberUtils.resizeBytes(series.code.getBytes(), 11); // 代码
		byte[] maxBuff = NumberUtils.intToBytes(series.seriesIndex, 2); // 第幾序列
		byte[] languageBuff = NumberUtils.intToBytes(series.language, 2); // 語言

		byte[] buff = new byte[54];

		NumberUtils.copyBytesTo(lengthBuff, buff, 0); // 电文长度
		NumberUtils.copyBytesTo(funcNo, buff, 4); // 电文功能
		NumberUtils.copyBytesTo(keyBuff, buff, 6); // Key值
		NumberUtils.copyBytesTo(symBuff, buff, 39); // 代码
		NumberUtils.copyBytesTo(maxBuff, buff, 50); // 第幾序列
		NumberUtils.copyBytesTo(languageBuff, buff, 52); // 語言

		if (!MarketConfig.isRunning) {
			this.pendingRequest = series;
			if (connection != null && connection.isConnected()) {
				connection.enqueue(buff);
			}
		}
	}

	public final void sendCodeList(CodeList list) {
		CodeList localCodeList = new CodeList();
		for (int index=0;index < list.symbols.size(); index++){
			int code = ((SymbolId)list.symbols.get(index)).id;
			boolean isInclude = CodeFilter.getInstance().contains(code);
			if ((code>0) && (!isInclude)){
				localCodeList.symbols.add((SymbolId)list.symbols.get(index));
			}
		}
		int nLenth = localCodeList.symbols.size();
		if (nLenth > 0) {
			byte[] sendBuf = new byte[2 * nLenth + 44];
			byte[] LenBuf = NumberUtils.intToBytes(sendBuf.length, 4);

			NumberUtils.copyBytesTo(LenBuf, sendBuf, 0);

			byte[] fensTag = NumberUtils.intToBytes(15051, 2);

			NumberUtils.copyBytesTo(fensTag, sendBuf, 4);

			NumberUtils.copyBytesTo(MarketConfig.keyBuffer, sendBuf, 6);

			int nLanguage = MarketConfig.languageIndex == 0?1:MarketConfig.languageIndex;			
			
			byte tmpLanguage[] = NumberUtils.intToBytes(nLanguage, 2);
			NumberUtils.copyBytesTo(tmpLanguage, sendBuf, 39);
			
			byte[] nChipSeries = NumberUtils.intToBytes(0, 1);
			NumberUtils.copyBytesTo(nChipSeries, sendBuf, 41);

			byte[] tmpBuf = NumberUtils.intToBytes(nLenth, 2);

			NumberUtils.copyBytesTo(tmpBuf, sendBuf, 42);

			for (int i = 0; i < nLenth; i++) {
				tmpBuf = NumberUtils.intToBytes(
						((SymbolId) localCodeList.symbols
								.get(i)).id, 2);

				NumberUtils.copyBytesTo(tmpBuf, sendBuf, 2 * i + 44);
			}

			if (this.connection != null && this.connection.isConnected()) {
				this.connection.enqueue(sendBuf);
			}
		}
	}

	public final void sendReport(BoardList boardList) {
		byte[] sendBuf = new byte[56];

		byte[] LenBuf = NumberUtils.intToBytes(56, 4);

		NumberUtils.copyBytesTo(LenBuf, sendBuf, 0);

		byte[] tmpSymbol = NumberUtils.intToBytes(15012, 2);

		NumberUtils.copyBytesTo(tmpSymbol, sendBuf, 4);

		NumberUtils.copyBytesTo(MarketConfig.keyBuffer, sendBuf, 6);

		byte[] sendBuf1 = NumberUtils.resizeBytes(boardList.code.getBytes(), 11);

		NumberUtils.copyBytesTo(sendBuf1, sendBuf, 39);

		int startIndex = boardList.startIndex;

		byte[] tmpC = NumberUtils.intToBytes(startIndex, 2);
		NumberUtils.copyBytesTo(tmpC, sendBuf, 50);
		int orderBy = boardList.orderBy;

		byte[] orderByBuf = NumberUtils.intToBytes(orderBy, 2);
		NumberUtils.copyBytesTo(orderByBuf, sendBuf, 52);

		int count = boardList.count;

		byte[] tmpB = NumberUtils.intToBytes(count, 2);
		NumberUtils.copyBytesTo(tmpB, sendBuf, 54);

		if (!MarketConfig.isRunning) {
			pendingRequest = boardList;
			if (this.connection != null && this.connection.isConnected()) {
				this.connection.enqueue(sendBuf);
			}
		}
	}

	public final void sendBatchRequest(CodeList2 codeList) {
		int length = 11 * codeList.count + 43;

		codeList.pageSize = MarketConfig.languageIndex;

		byte[] sendBuf = new byte[length];

		byte[] LenBuf = NumberUtils.intToBytes(length, 4);

		NumberUtils.copyBytesTo(LenBuf, sendBuf, 0);

		byte[] tmpSymbol = NumberUtils.intToBytes(15033, 2);

		NumberUtils.copyBytesTo(tmpSymbol, sendBuf, 4);

		NumberUtils.copyBytesTo(MarketConfig.keyBuffer, sendBuf, 6);

		byte[] languageBuf = NumberUtils.intToBytes(codeList.pageSize, 2);
		NumberUtils.copyBytesTo(languageBuf, sendBuf, 39);

		byte[] countBuf = NumberUtils.intToBytes(codeList.count, 2);
		NumberUtils.copyBytesTo(countBuf, sendBuf, 41);

		for (int i = 0; i < codeList.count; i++) {
			byte[] tmpCode = NumberUtils
					.resizeBytes(codeList.codes[i].getBytes(), 11);
			NumberUtils.copyBytesTo(tmpCode, sendBuf, 11 * i + 43);
		}

		if (MarketConfig.isRunning) {
			return;
		}

		pendingRequest = codeList;
		if (this.connection != null && this.connection.isConnected()) {
			this.connection.enqueue(sendBuf);
		}
	}
}
