package com.fennoto.common.market.feed;
import android.os.Handler;
import android.util.Log;
import com.fennoto.common.common.util.NumberUtils;
import com.fennoto.common.market.data.PendingRequest;

public final class HistoryDownloader implements Runnable {

    public PendingRequest pendingRequest;
    public SocketConnection connection = null;
    private Handler handler;
    private int status;
    public static HistoryDownloader instance;
    public int count;

    public final int loginQuiet(String username, String password, String currentPassword) {
        int re;
        try {
            re = login();
            if (re == 0) {
                // 86-byte request: size, protocol, client type, version, inverted credentials, language, current password
                MarketConfig.dataBuffer = new byte[86];
                byte[] sizeBytes = NumberUtils.intToBytes(86, 4);
                byte[] protoBytes = NumberUtils.intToBytes(15073, 2);
                byte[] typeBytes = NumberUtils.resizeBytes("Mobile".getBytes(), 10);
                byte[] versionBytes = NumberUtils.pointZeroOneBytes();
                byte[] usernameBytes = NumberUtils.invertBytes(NumberUtils.resizeBytes(username.getBytes(), 20));
                byte[] passwordBytes = NumberUtils.invertBytes(NumberUtils.resizeBytes(password.getBytes(), 20));
                byte[] langBytes = NumberUtils.intToBytes(MarketConfig.languageIndex, 2);
                byte[] currentPwdBytes = NumberUtils.resizeBytes(currentPassword.getBytes(), 20);

                NumberUtils.copyBytesTo(sizeBytes, MarketConfig.dataBuffer, 0);
                NumberUtils.copyBytesTo(protoBytes, MarketConfig.dataBuffer, 4);
                NumberUtils.copyBytesTo(typeBytes, MarketConfig.dataBuffer, 6);
                NumberUtils.copyBytesTo(versionBytes, MarketConfig.dataBuffer, 16);
                NumberUtils.copyBytesTo(usernameBytes, MarketConfig.dataBuffer, 24);
                NumberUtils.copyBytesTo(passwordBytes, MarketConfig.dataBuffer, 44);
                NumberUtils.copyBytesTo(langBytes, MarketConfig.dataBuffer, 64);
                NumberUtils.copyBytesTo(currentPwdBytes, MarketConfig.dataBuffer, 66);

                MarketConfig.currentIndex = -1;
                MarketConfig.keyBuffer = new byte[33];
                byte[] respBuffer = connection.sendAndReceive(MarketConfig.dataBuffer);
                if (respBuffer != null) {
                    // result code at offset 42, session key follows at 46
                    re = NumberUtils.readSignedIntLittleEndian(respBuffer, 42, 4);
                    if (re == 0) {
                        NumberUtils.copyBytesFrom(respBuffer, MarketConfig.keyBuffer, 46);
                        MarketConfig.currentIndex = 0;
                        connection.setLoginState(1);
                    } else {
                        MarketConfig.currentIndex = -1;
                    }
                } else {
                    re = 1;
                }
            }
        } catch (Exception e) {
            MarketConfig.currentIndex = -1;
            Log.e("DataService", "" + e);
            re = 1;
        }
        return re;
    }

    public final int unifiedLogin(String username, String password, String language) {
        int re = 1;
        try {
            re = login();
            if (re == 0) {
                // 96-byte request: size, protocol, client type, version, credentials, language
                MarketConfig.dataBuffer = new byte[96];
                byte[] sizeBytes = NumberUtils.intToBytes(96, 4);
                byte[] protoBytes = NumberUtils.intToBytes(11051, 2);
                byte[] typeBytes = NumberUtils.resizeBytes("Mobile".trim().getBytes(), 10);
                byte[] versionBytes = NumberUtils.pointZeroOneBytes();
                byte[] usernameBytes = NumberUtils.resizeBytes(username.getBytes(), 20);
                byte[] passwordBytes = NumberUtils.resizeBytes(password.getBytes(),20);
                byte[] langBytes = language.getBytes();
                NumberUtils.copyBytesTo(sizeBytes, MarketConfig.dataBuffer, 0);
                NumberUtils.copyBytesTo(protoBytes, MarketConfig.dataBuffer, 4);
                NumberUtils.copyBytesTo(typeBytes, MarketConfig.dataBuffer, 6);
                NumberUtils.copyBytesTo(versionBytes, MarketConfig.dataBuffer, 16);
                NumberUtils.copyBytesTo(usernameBytes, MarketConfig.dataBuffer, 24);
                NumberUtils.copyBytesTo(passwordBytes, MarketConfig.dataBuffer, 44);
                NumberUtils.copyBytesTo(langBytes, MarketConfig.dataBuffer, 64);
                MarketConfig.currentIndex = -1;
                MarketConfig.keyBuffer = new byte[33];
                byte[] respBuffer = connection.sendAndReceive(MarketConfig.dataBuffer);
                if (respBuffer != null) {
                    // result code at offset 42, session key follows at 46
                    re = NumberUtils.readSignedIntLittleEndian(respBuffer, 42, 4);

                    System.out.println("示例，一体化登录               "+re);
                    if (re == 0) {
                        NumberUtils.copyBytesFrom(respBuffer, MarketConfig.keyBuffer, 46);
                        MarketConfig.currentIndex = 0;
                        connection.setLoginState(1);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("DataService", "" + e);
        }
        return re;
    }


    @Override
    public final void run() {
        count = 0;
        try {
            // wait while the pending request is still unanswered, up to the count limit
            while (pendingRequest != null && pendingRequest.state == 0 && count < 30000) {
                Thread.sleep(20L);
                count += 2;
            }
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
