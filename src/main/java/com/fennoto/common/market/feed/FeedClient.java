package com.fennoto.common.market.feed;

import android.app.Activity;
import android.util.Log;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.data.CodeList2;
import com.fennoto.common.market.data.DetailQuote;
import com.fennoto.common.market.data.ExtendedResult;
import com.fennoto.common.market.data.NewsList;
import com.fennoto.common.market.data.PendingRequest;
import com.fennoto.common.market.data.RankList2;
import com.fennoto.common.market.data.TimeSeries;
import com.fennoto.common.market.data.TradeInfo;
import java.util.Arrays;

/**
 * 行情数据服务端
 *
 */
public final class FeedClient implements Runnable {

    /**
     * 单实例
     */
    public static FeedClient instance;
    private int status;
    private byte[] buffer;
    public Activity activity;
    public PendingRequest pendingRequest;
    public SocketConnection connection = null;

    public final void requestNewsList(NewsList newsList) {
        newsList.count = MarketConfig.languageIndex;

        byte[] len = NumberUtils.intToBytes(54, 4);
        byte[] command = NumberUtils.intToBytes(15004, 2);
        byte[] key = MarketConfig.keyBuffer;
        byte[] title = NumberUtils.resizeBytes(newsList.title.getBytes(), 11);
        byte[] pageSize = NumberUtils.intToBytes(newsList.pageSize, 2);
        byte[] count = NumberUtils.intToBytes(newsList.count, 2);

        byte[] buffer = new byte[54];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(key, buffer, 6);
        NumberUtils.copyBytesTo(title, buffer, 39);
        NumberUtils.copyBytesTo(pageSize, buffer, 50);
        NumberUtils.copyBytesTo(count, buffer, 52);

        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = newsList;
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        // the login key (bytes 6..38) is left out of the log
        Log.i("smx", "search request data: " + Arrays.toString(Arrays.copyOfRange(buffer, 39, buffer.length)));
        connection.enqueue(buffer);
    }

    public final void requestExtendedResult(ExtendedResult o) {
        if (o.type == 0) {
            o.type = 3;
        }
        o.market = MarketConfig.languageIndex;


        byte[] len = NumberUtils.intToBytes(54, 4);
        byte[] command = NumberUtils.intToBytes(15006, 2);
        byte[] byteLoginKey = MarketConfig.keyBuffer;
        byte[] code = NumberUtils.resizeBytes(o.name.getBytes(), 11);
        byte[] type = NumberUtils.intToBytes(o.type, 2);
        byte[] market = NumberUtils.intToBytes(o.market, 2);

        byte[] buffer = new byte[54];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);
        NumberUtils.copyBytesTo(code, buffer, 39);
        NumberUtils.copyBytesTo(type, buffer, 50);
        NumberUtils.copyBytesTo(market, buffer, 52);

        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = o;
        SocketConnection socketConnection = this.connection;
        if (socketConnection == null || !socketConnection.isConnected()) {
            return;
        }
        socketConnection.enqueue(buffer);
    }

    public final void requestDetailQuote(DetailQuote detailQuote) {
        if (detailQuote.type == 0) {
            detailQuote.type = 3;
        }
        detailQuote.market = MarketConfig.languageIndex;

        byte[] len = NumberUtils.intToBytes(54, 4);
        byte[] command = NumberUtils.intToBytes(15029, 2);
        byte[] loginKey = MarketConfig.keyBuffer;
        byte[] code = NumberUtils.resizeBytes(detailQuote.code.getBytes(), 11);
        byte[] type = NumberUtils.intToBytes(detailQuote.type, 2);
        byte[] market = NumberUtils.intToBytes(detailQuote.market, 2);

        byte[] buffer = new byte[54];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(loginKey, buffer, 6);
        NumberUtils.copyBytesTo(code, buffer, 39);
        NumberUtils.copyBytesTo(type, buffer, 50);
        NumberUtils.copyBytesTo(market, buffer, 52);

        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = detailQuote;
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    public final void requestCodeList(CodeList2 codeList) {

        byte[] len = NumberUtils.intToBytes(43 + 11 * codeList.codes.length, 4);

        byte[] buffer = new byte[43 + 11 * codeList.codes.length];
        NumberUtils.copyBytesTo(len, buffer, 0);


        byte[] command = NumberUtils.intToBytes(15035, 2);
        NumberUtils.copyBytesTo(command, buffer, 4);

        byte[] byteLoginKey = MarketConfig.keyBuffer;
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);

        codeList.pageSize = MarketConfig.languageIndex;
        byte[] pagesize = NumberUtils.intToBytes(codeList.pageSize, 2);
        NumberUtils.copyBytesTo(pagesize, buffer, 39);

        byte[] coucnt = NumberUtils.intToBytes(codeList.count, 2);
        NumberUtils.copyBytesTo(coucnt, buffer, 41);

        for (int i = 0; i < codeList.codes.length; i++) {
            if (codeList != null) {

                byte[] code = NumberUtils.resizeBytes(codeList.codes[i].getBytes(), 11);

                NumberUtils.copyBytesTo(code, buffer, 43 + i * 11);

            }
        }
        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = codeList;
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    public final void requestRankList(RankList2 rankList) {
        rankList.type = MarketConfig.languageIndex;

        byte[] len = NumberUtils.intToBytes(51, 4);
        byte[] command = NumberUtils.intToBytes(15041, 2);
        byte[] byteLoginKey = MarketConfig.keyBuffer;
        byte[] type = NumberUtils.intToBytes(rankList.type, 2);
        byte[] pageSize = NumberUtils.intToBytes(rankList.pageSize, 4);
        byte[] count = NumberUtils.intToBytes(rankList.count, 4);
        byte[] offset = NumberUtils.intToBytes(rankList.offset, 2);

        byte[] buffer = new byte[51];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);
        NumberUtils.copyBytesTo(type, buffer, 39);
        NumberUtils.copyBytesTo(pageSize, buffer, 41);
        NumberUtils.copyBytesTo(count, buffer, 45);
        NumberUtils.copyBytesTo(offset, buffer, 49);

        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = rankList;
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    public final void requestTradeInfo(TradeInfo tradeInfo) {
        tradeInfo.status = MarketConfig.languageIndex;

        byte[] len = NumberUtils.intToBytes(49, 4);
        byte[] command = NumberUtils.intToBytes(15043, 2);
        byte[] byteLoginKey = MarketConfig.keyBuffer;
        byte[] pageSize = NumberUtils.intToBytes(tradeInfo.status, 2);
        byte[] type = NumberUtils.intToBytes(tradeInfo.type, 4);
        byte[] offset = NumberUtils.intToBytes(tradeInfo.count, 4);

        byte[] buffer = new byte[49];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);
        NumberUtils.copyBytesTo(pageSize, buffer, 39);
        NumberUtils.copyBytesTo(type, buffer, 41);
        NumberUtils.copyBytesTo(offset, buffer, 45);

        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = tradeInfo;
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    public final void requestTimeSeries(TimeSeries i) {
        i.type = MarketConfig.languageIndex;

        byte[] len = NumberUtils.intToBytes(59, 4);

        byte[] command = NumberUtils.intToBytes(15045, 2);

        byte[] byteLoginKey = MarketConfig.keyBuffer;

        byte[] type = NumberUtils.intToBytes(i.type, 2);
        byte[] code = NumberUtils.resizeBytes(i.name.getBytes(), 11);
        byte[] count = NumberUtils.intToBytes(i.count, 1);
        byte[] open = NumberUtils.intToBytes(i.open, 4);
        byte[] close = NumberUtils.intToBytes(i.close, 2);

        byte[] buffer = new byte[59];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);
        NumberUtils.copyBytesTo(type, buffer, 39);
        NumberUtils.copyBytesTo(code, buffer, 41);
        NumberUtils.copyBytesTo(count, buffer, 52);
        NumberUtils.copyBytesTo(open, buffer, 53);
        NumberUtils.copyBytesTo(close, buffer, 57);

        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = i;
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    public final void sendCommand(String cmd) {
        byte[] bCmd = cmd.getBytes();
        byte[] bCmdLen = NumberUtils.intToBytes(bCmd.length, 2);

        byte[] len = NumberUtils.intToBytes(43 + bCmd.length, 4);

        byte[] command = NumberUtils.intToBytes(15053, 2);

        byte[] byteLoginKey = MarketConfig.keyBuffer;

        byte[] status = NumberUtils.intToBytes(MarketConfig.languageIndex, 2);

        byte[] buffer = new byte[43 + bCmd.length];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);

        NumberUtils.copyBytesTo(status, buffer, 39);


        NumberUtils.copyBytesTo(bCmdLen, buffer, 41);
        NumberUtils.copyBytesTo(bCmd, buffer, 43);

        if (MarketConfig.isRunning) {
            return;
        }
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    public final void requestStock(String code, int mode, int stockType) {
        if (mode == 0) {
            activity = null;
        }
        // type 3 is sent to the server as 8
        int sendType = stockType == 3 ? 8 : stockType;

        byte[] len = NumberUtils.intToBytes(22, 4);
        byte[] command = NumberUtils.intToBytes(11005, 2);
        byte[] codeBytes = NumberUtils.resizeBytes(code.getBytes(), 11);
        byte[] modeBytes = NumberUtils.intToBytes(mode, 1);
        byte[] typeBytes = NumberUtils.intToBytes(sendType, 4);

        byte[] buffer = new byte[22];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(codeBytes, buffer, 6);
        NumberUtils.copyBytesTo(modeBytes, buffer, 17);
        NumberUtils.copyBytesTo(typeBytes, buffer, 18);

        if (MarketConfig.isRunning) {
            return;
        }
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    public final int authenticate(final String username, final String password, final String deviceId) {
        int res = 1;
        try {
            res = login();
            if (res == 0) {
                MarketConfig.dataBuffer = new byte[86];
                byte[] bLen = NumberUtils.intToBytes(86, 4);
                byte[] bCmd = NumberUtils.intToBytes(15074, 2);
                byte[] bMachineCode = NumberUtils.resizeBytes(
                        "Mobile".getBytes(), 10);
                byte[] bTotalList = NumberUtils.pointZeroOneBytes();
                byte[] bUserName = NumberUtils.invertBytes(NumberUtils
                        .resizeBytes(username.getBytes(), 20));
                byte[] bPassword = NumberUtils.invertBytes(NumberUtils
                        .resizeBytes(password.getBytes(), 20));
                byte[] bStatus = NumberUtils.intToBytes(
                        MarketConfig.languageIndex, 2);
                byte[] bKey = NumberUtils.resizeBytes(deviceId.getBytes(), 20);
                NumberUtils.copyBytesTo(bLen, MarketConfig.dataBuffer, 0);
                NumberUtils.copyBytesTo(bCmd, MarketConfig.dataBuffer, 4);
                NumberUtils
                        .copyBytesTo(bMachineCode, MarketConfig.dataBuffer, 6);
                NumberUtils
                        .copyBytesTo(bTotalList, MarketConfig.dataBuffer, 16);
                NumberUtils.copyBytesTo(bUserName, MarketConfig.dataBuffer, 24);
                NumberUtils.copyBytesTo(bPassword, MarketConfig.dataBuffer, 44);
                NumberUtils.copyBytesTo(bStatus, MarketConfig.dataBuffer, 64);
                NumberUtils.copyBytesTo(bKey, MarketConfig.dataBuffer, 66);

                MarketConfig.currentIndex = -1;

                MarketConfig.keyBuffer = new byte[33];

                byte[] baLogin = connection.sendAndReceive2(MarketConfig.dataBuffer);
                if (baLogin != null) {
                    res = NumberUtils.readSignedIntLittleEndian(baLogin, 42, 4);
                    if (res == 0) {
                        NumberUtils.copyBytesFrom(baLogin, MarketConfig.keyBuffer, 46);
                        MarketConfig.currentIndex = 0;

                        connection.setMode(1);
                    }
                } else {
                    res = 1;
                }

            }
        } catch (Exception e) {
            MarketConfig.currentIndex = -1;
            Log.w("DataService", "" + e);
            res = 1;
        }
        return res;
    }

    public final void sendDeviceInfo(String type, String version, String softType, String softVersion, String language) {

        byte[] cmd1 = "MachineType".getBytes();
        byte[] len1 = NumberUtils.intToBytes(cmd1.length, 2);
        byte[] return1 = type.getBytes();
        byte[] return1len = NumberUtils.intToBytes(return1.length, 2);


        byte[] cmd2 = "OsType".getBytes();
        byte[] len2 = NumberUtils.intToBytes(cmd2.length, 2);
        byte[] return2 = version.getBytes();
        byte[] return2len = NumberUtils.intToBytes(return2.length, 2);

        byte[] cmd3 = "SoftType".getBytes();
        byte[] len3 = NumberUtils.intToBytes(cmd3.length, 2);
        byte[] return3 = softType.getBytes();
        byte[] return3len = NumberUtils.intToBytes(return3.length, 2);

        byte[] cmd4 = "SoftVersion".getBytes();
        byte[] len4 = NumberUtils.intToBytes(cmd4.length, 2);
        byte[] return4 = softVersion.getBytes();
        byte[] return4len = NumberUtils.intToBytes(return4.length, 2);

        byte[] cmd5 = "Proxy".getBytes();
        byte[] len5 = NumberUtils.intToBytes(cmd5.length, 2);
        byte[] return5 = language.getBytes();
        byte[] return5len = NumberUtils.intToBytes(return5.length, 2);

        int total = 43
                + len1.length + cmd1.length + return1len.length + return1.length
                + len2.length + cmd2.length + return2len.length + return2.length
                + len3.length + cmd3.length + return3len.length + return3.length
                + len4.length + cmd4.length + return4len.length + return4.length
                + len5.length + cmd5.length + return5len.length + return5.length;

        byte[] length = NumberUtils.intToBytes(total, 4);

        byte[] command = NumberUtils.intToBytes(15047, 2);

        byte[] byteLoginKey = MarketConfig.keyBuffer;

        byte[] status = NumberUtils.intToBytes(MarketConfig.languageIndex, 2);

        byte[] subCommand = NumberUtils.intToBytes(5, 2);

        buffer = new byte[total];

        NumberUtils.copyBytesTo(length, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);
        NumberUtils.copyBytesTo(status, buffer, 39);
        NumberUtils.copyBytesTo(subCommand, buffer, 41);

        int i = 43;
        int j = len1.length;
        NumberUtils.copyBytesTo(len1, buffer, i);
        i = i + j;
        j = cmd1.length;
        NumberUtils.copyBytesTo(cmd1, buffer, i);
        i = i + j;
        j = return1len.length;
        NumberUtils.copyBytesTo(return1len, buffer, i);
        i = i + j;
        j = return1.length;
        NumberUtils.copyBytesTo(return1, buffer, i);

        i = i + j;
        j = len2.length;
        NumberUtils.copyBytesTo(len2, buffer, i);
        i = i + j;
        j = cmd2.length;
        NumberUtils.copyBytesTo(cmd2, buffer, i);
        i = i + j;
        j = return2len.length;
        NumberUtils.copyBytesTo(return2len, buffer, i);
        i = i + j;
        j = return2.length;
        NumberUtils.copyBytesTo(return2, buffer, i);

        i = i + j;
        j = len3.length;
        NumberUtils.copyBytesTo(len3, buffer, i);
        i = i + j;
        j = cmd3.length;
        NumberUtils.copyBytesTo(cmd3, buffer, i);
        i = i + j;
        j = return3len.length;
        NumberUtils.copyBytesTo(return3len, buffer, i);
        i = i + j;
        j = return3.length;
        NumberUtils.copyBytesTo(return3, buffer, i);

        i = i + j;
        j = len4.length;
        NumberUtils.copyBytesTo(len4, buffer, i);
        i = i + j;
        j = cmd4.length;
        NumberUtils.copyBytesTo(cmd4, buffer, i);
        i = i + j;
        j = return4len.length;
        NumberUtils.copyBytesTo(return4len, buffer, i);
        i = i + j;
        j = return4.length;
        NumberUtils.copyBytesTo(return4, buffer, i);

        i = i + j;
        j = len5.length;
        NumberUtils.copyBytesTo(len5, buffer, i);
        i = i + j;
        j = cmd5.length;
        NumberUtils.copyBytesTo(cmd5, buffer, i);
        i = i + j;
        j = return5len.length;
        NumberUtils.copyBytesTo(return5len, buffer, i);
        i = i + j;
        NumberUtils.copyBytesTo(return5, buffer, i);

        if (MarketConfig.isRunning) {
            return;
        }

        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        connection.enqueue(buffer);
    }

    public final void sendStackRequest(ExtendedResult o) {
        if (o == null) return;
        if (o.name == null) return;

        byte[] len = NumberUtils.intToBytes(24, 4);
        byte[] command = NumberUtils.intToBytes(10006, 2);
        byte[] statckType = NumberUtils.intToBytes(8, 4);
        byte[] childCommand = NumberUtils.intToBytes(1, 4);
        byte[] code = NumberUtils.resizeBytes(o.name.getBytes(), 10);


        byte[] buffer = new byte[24];
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(statckType, buffer, 6);
        NumberUtils.copyBytesTo(childCommand, buffer, 10);
        NumberUtils.copyBytesTo(code, buffer, 14);


        if (MarketConfig.isRunning) {
            return;
        }
        this.pendingRequest = o;
        SocketConnection socketConnection = this.connection;
        if (socketConnection == null || !socketConnection.isConnected()) {
            return;
        }
        socketConnection.enqueue(buffer);
    }

    public final void requestServicePackage() {
        byte[] len = NumberUtils.intToBytes(40, 4);
        byte[] command = NumberUtils.intToBytes(30067, 2);
        byte[] byteLoginKey = MarketConfig.keyBuffer;
        byte[] code = NumberUtils.resizeBytes(MarketConfig.serverName.getBytes(), 30);

        byte[] buffer = new byte[40];
        System.out.println("##############222############   GlobalUtil.loginId   " + MarketConfig.serverName);
        NumberUtils.copyBytesTo(len, buffer, 0);
        NumberUtils.copyBytesTo(command, buffer, 4);
        NumberUtils.copyBytesTo(byteLoginKey, buffer, 6);
        NumberUtils.copyBytesTo(code, buffer, 10);

        if (MarketConfig.isRunning) {
            return;
        }
        SocketConnection connection = this.connection;
        if (connection == null || !connection.isConnected()) {
            return;
        }
        System.out.println("#######2222###################    getServicePkg");
        System.out.println("########222##################    " + buffer.length);
        connection.enqueue(buffer);
    }
}
