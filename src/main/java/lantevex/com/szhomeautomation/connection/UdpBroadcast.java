/*
 * Runs the UDP side of device setup as pairs of calls meant for separate threads. Smart-link
 * configuration encodes a Wi-Fi password into the lengths of broadcast packets sent to port 60000,
 * while a receiver on port 8888 waits for the first packet from another address. Gateway discovery
 * broadcasts a JSON probe to port 8888 once per second, while a receiver on port 9999 collects
 * gateway answers. The shared state is two static receiving sockets and two volatile flags. Each
 * receive call blocks until its socket is closed by the matching sender, a stop helper or release;
 * the smart-link receiver also ends on a reply.
 */
package lantevex.com.szhomeautomation.connection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import lantevex.com.szhomeautomation.MyApplication;
import lantevex.com.szhomeautomation.model.Gateway;
import lantevex.com.szhomeautomation.util.Logger;
import lantevex.com.szhomeautomation.util.TimeFormatter;

public class UdpBroadcast{
    /**
     * Pause in milliseconds after every smart-link packet, so one round for a password of n
     * characters takes (10 + n + 6 + 3 + 1) × 200 ms; for n = 8 that is 5.6 s.
     */
    private static final int SEND_TIME_INTERVAL = 200;
    private static final String TAG = "UdpBroadcast";
    private static final int SMART_LINK_RECEIVE_PORT = 8888;
    private static final int MAX_SEND_COUNT = 10;
    private static final int DISCOVERY_GATEWAY_PORT = 9999;

    /**
     * The stop methods clear these from other threads, and volatile makes the sending loops see
     * the change on their next check. Each send method sets its flag back to true on entry, so a
     * stop issued before sending starts has no effect.
     */
    private static volatile boolean keepSendingSmartLink = true;
    private static volatile boolean keepSendingDiscovery = true;

    /**
     * The receive methods create these sockets lazily, and the synchronized helpers close them and
     * set them to null. Closing one from another thread is what ends a blocked receive, with an
     * exception.
     */
    private static DatagramSocket mSmartLinkSocket = null;
    private static DatagramSocket mDiscoverySocket = null;
    
    public static void stopSendSmartLinkBroadcast() {
        keepSendingSmartLink = false;
    }

    public static void stopSendDiscoveryBroadcast() {
        keepSendingDiscovery = false;
    }
    
    private static synchronized void stopReceiveSmartLinkBroadcast() {
    	if (mSmartLinkSocket != null) {
			mSmartLinkSocket.close();
			mSmartLinkSocket = null;
		}
	}
    
    private static synchronized void stopReceiveDiscoveryBroadcast() {
		try {
			if (mDiscoverySocket != null) {
				mDiscoverySocket.close();
				mDiscoverySocket = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * 
     * @param ipAddress 当前连接wifi的ip地址
     * @return 最后收到的消息，可能为null
     */
    public static String receiveSmartLinkBroadcast(String ipAddress) {
        // Set for every packet, including this device's own broadcasts. If the socket is closed
        // before an outside reply arrives, the result is null or the text of an echoed own packet.
        String msg = null;
        try {
            // A socket is bound only when none is open, so a second call made before the first
            // finishes reuses the same socket.
            if(mSmartLinkSocket == null) {
            	mSmartLinkSocket = new DatagramSocket(SMART_LINK_RECEIVE_PORT);
            }
            byte[] buffer = new byte[1024];
            DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
            while (true) {
                Logger.d("UdpBroadcast", "receiving broadcast");  
                
                // Blocks until a datagram arrives. When the sender passes its round limit or
                // release runs, the socket is closed, this throws, and control goes to the catch.
                mSmartLinkSocket.receive(dp);
                msg = new String(dp.getData(), dp.getOffset(), dp.getLength());

                String from = dp.getAddress().getHostAddress();
                int port = dp.getPort();

                if (!ipAddress.equals(from)) { //不是本机发出的包，才是模块的回复
                    Logger.d("UdpBroadcast", "received ip = " + from);
                    Logger.d("UdpBroadcast", "received port = " + port);
                    Logger.d("UdpBroadcast", "received message = " + msg);
                    // A real reply also clears the sending flag, so the sender loop stops before
                    // its next round.
                    stopReceiveSmartLinkBroadcast();
                    stopSendSmartLinkBroadcast();
                    break;
                }
            }
        } catch (IOException e) {
            Logger.d("UdpBroadcast", "receiveSmartLinkBroadcast,exception = " + e.toString());
            e.printStackTrace();
        } finally {
            // Runs on every exit path; after the close inside the loop the field is already null
            // and nothing happens.
            stopReceiveSmartLinkBroadcast();
        }

        return msg;
    }

    /**
     * 向wifi模块发送广播，直到达到最大发送次数或被停止
     * @param password 要配置的wifi的密码
     */
    public static void sendSmartLinkBroadcast(String password) {
        DatagramSocket ds = null;
        int count = 0;
        keepSendingSmartLink = true;
        try {
            // 实例化DatagramSocket对象
            ds = new DatagramSocket();

            // For the password "ab" this is eight bytes: three 13s, then 97 and 98, then three
            // 10s. Each byte is later sent only as a packet length.
            byte[] ssid_pwd_info = Make_SSID_PWD(password);

            // 发送用的缓冲区，数据通过包长度传递
            byte[] pakge = new byte[550];

            DatagramPacket dp = new DatagramPacket(pakge, pakge.length,
                    InetAddress.getByName(MyApplication.getBroadcastAddress()), 60000);

            ds.setBroadcast(true);

            // A base length of 76 is added to every packet sent.
            int start = 8 + 28 + 40;
            // Length offset of the closing packets. For "ab" it is 258, giving packets of 334
            // bytes. It is always above any data packet, since a data byte adds at most 255.
            int dataCountMax = password.length() + 256;

            while (keepSendingSmartLink) {
                count++;
                // On the eleventh pass, after 10 full rounds, the receive socket is closed. This
                // unblocks receiveSmartLinkBroadcast with a null or echoed result.
                if (count > MAX_SEND_COUNT) { //超过最大发送次数
                    stopReceiveSmartLinkBroadcast();
                    break;
                }

                // Each round opens with ten packets of the base length.
                for (int i = 0; i < 10; i++) {
                    dp.setLength(start);
                    ds.send(dp);
                    Thread.sleep(SEND_TIME_INTERVAL);
                }

                for (int i = 0; i < ssid_pwd_info.length; i++) {
                    // & 0xFF turns the signed byte into 0–255, so a character code above 127 still
                    // yields a valid length. For 'a' the length is 76 + 97 = 173.
                    dp.setLength(start + (ssid_pwd_info[i] & 0xFF));
                    ds.send(dp);
                    Thread.sleep(SEND_TIME_INTERVAL);
                }

                // Three closing packets of length 76 + password length + 256 end the round.
                for (int i = 0; i < 3; i++) {
                    dp.setLength(start + dataCountMax);
                    ds.send(dp);
                    Thread.sleep(SEND_TIME_INTERVAL);
                }

                Logger.d(TAG, "send count = " + count
                        + ", time = "
                        + TimeFormatter.millisToFormatString(System.currentTimeMillis()));
                Thread.sleep(SEND_TIME_INTERVAL);
            }
            
        } catch (Exception e) {
            Logger.d("UdpBroadcast", "sendSmartLinkBroadcast,exception = " + e.toString());
            e.printStackTrace();
        } finally {
        	if (ds != null) {
				ds.disconnect();
				ds.close();
				Logger.d(TAG, "sending socket closed");
			}
        }
    }

    /**
     * 发送发现网关的广播
     * @param maxCount 用于发送广播的循环次数
     * @param publisher 用于在每一次循环之后发送进度
     * @return 发送过程中出现异常时返回false
     */
    public static boolean sendDiscoveryBroadcast(int maxCount, Publisher publisher) {
        int count = 0;
        DatagramSocket ds = null;
        keepSendingDiscovery = true;
        try {
            Logger.d(TAG, "sending discovery broadcast,count = " + count);
            ds = new DatagramSocket();

            // The probe body is the JSON text {"code":1,"key":"lantevex_device"}.
            // receiveDiscoveryBroadcast accepts only answers whose code is 0.
            JSONObject jo = new JSONObject();
            jo.put("code", 1);
            jo.put("key", "lantevex_device");
            String data = jo.toString();
            byte[] sendBuff = data.getBytes();

            DatagramPacket dp = new DatagramPacket(sendBuff, sendBuff.length,
                    InetAddress.getByName(MyApplication.getBroadcastAddress()), 8888);

            ds.setBroadcast(true);
            dp.setLength(sendBuff.length);

            // Sends once per second. With maxCount 5 the publisher receives 1 through 5 over about
            // five seconds, or fewer if stopSendDiscoveryBroadcast clears the flag. A maxCount of
            // zero or less sends nothing and still returns true.
            while (count < maxCount && keepSendingDiscovery) {
                count++;
                Logger.d(TAG, "sending discovery broadcast,count = " + count);
                ds.send(dp);
                Thread.sleep(1000);
                publisher.sendProgress(count);
            }
            // The finally block still runs after this return.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the discovery receive socket is what ends receiveDiscoveryBroadcast. The
            // listening window therefore lasts exactly as long as this sending loop, whether it
            // succeeds or fails.
            stopReceiveDiscoveryBroadcast();
            if (ds != null) {
				ds.disconnect();
				ds.close();
				Logger.d(TAG, "sending discovery broadcast socket closed");
			}
        }
        return false;
    }

    /**
     * 发现连接到路由器的网关
     * @param ipAddress wifi的ip地址
     * @param publisher 用于发送每个新发现的网关
     */
    public static List<Gateway> receiveDiscoveryBroadcast(String ipAddress, GatewayPublisher publisher) {
        String msg = null;
        List<Gateway> gatewayList = new ArrayList<>();
        try {
            Logger.d("UdpBroadcast", "receiving discovery broadcast");
            if (mDiscoverySocket == null) {
                mDiscoverySocket = new DatagramSocket(DISCOVERY_GATEWAY_PORT);
            }

            final byte[] receiveBuffer = new byte[1024];
            DatagramPacket dp = new DatagramPacket(receiveBuffer, receiveBuffer.length);
            // Loops until sendDiscoveryBroadcast closes the socket. The resulting exception is the
            // normal exit, and the list built so far is returned.
            while (true) {
                Logger.d("UdpBroadcast", "keep receiving discovery broadcast");
                mDiscoverySocket.receive(dp);

                String ip = dp.getAddress().getHostAddress();
                int port = dp.getPort();
                msg = new String(dp.getData(), dp.getOffset(), dp.getLength());

                Logger.d("UdpBroadcast", "receiveSmartConfigBroadcast,ip=" + ip);
                Logger.d("UdpBroadcast", "receiveSmartConfigBroadcast,port=" + port);
                Logger.d("UdpBroadcast", "receiveSmartConfigBroadcast,data=" + msg);

                // Ignores packets that come from this device's own address.
                if (ipAddress.equals(ip)) {
                    continue;
                }

                JSONObject jo;
                try {
                    jo = new JSONObject(msg);
                } catch (JSONException e) {
                    continue; // not a gateway's answer
                }
                // A packet counts as a gateway only with code 0 and a "zigieee" field. That value
                // is the key for dropping repeat answers, so a gateway that replies to every probe
                // is published once.
                if (jo.has("code") && jo.getInt("code") == 0) {
                    if (jo.has("zigieee")) {
                        String zigbeeMac = jo.getString("zigieee");
                        boolean isExists = false;
                        for (int i = 0; i < gatewayList.size(); i++) {
                            if (zigbeeMac.equals(gatewayList.get(i).getZigbeeMac())) {
                                isExists = true;
                            }
                        }

                        if (!isExists) {
                            Gateway gb = new Gateway(zigbeeMac);
                            if (jo.has("ethip")) {
                                gb.setEthernetIp(jo.getString("ethip"));
                            }
                            if (jo.has("ethmac")) {
                                gb.setEthernetMac(jo.getString("ethmac"));
                            }
                            if (jo.has("wlanip")) {
                                gb.setWifiIp(jo.getString("wlanip"));
                            }
                            if (jo.has("wlanmac")) {
                                gb.setWifiMac(jo.getString("wlanmac"));
                            }
                            // The packet's source address replaces any "wlanip" value set just
                            // above.
                            gb.setWifiIp(ip);
                            gb.setPort(port);
                            gatewayList.add(gb);
                            // The publisher is called on this receiving thread, once for each new
                            // gateway, before the loop blocks again.
                            publisher.sendGateway(gb);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("UdpBroadcast", "receiving discovery broadcast,exception = " + e.toString());
        } finally {
            stopReceiveDiscoveryBroadcast();
            Logger.d("UdpBroadcast", "finally receiving discovery broadcast socket closed");
        }
        return gatewayList;
    }

    /**
     * Builds three carriage returns, the password and three line feeds. The SSID part has length
     * zero, so the array length is password length + 6. Each char is cast to byte, which keeps
     * only its low eight bits.
     */
    private static byte[] Make_SSID_PWD(String password) {
        int i, k, e;
        int ssid_len = 0;
        int pwd_len = 0;

        ssid_len = 0;
        pwd_len = password.length();
        e = 3 + ssid_len + pwd_len + 3;

        byte[] array = new byte[e];

        k = 0;
        array[k++] = '\r';
        array[k++] = '\r';
        array[k++] = '\r';
        for (i = 0; i < pwd_len; i++) {
            array[k++] = (byte) (password.charAt(i));
        }
        array[k++] = '\n';
        array[k++] = '\n';
        array[k++] = '\n';

        return array;
    }

    public interface GatewayPublisher {
        void sendGateway(Gateway gateway);

    }
    
    public interface Publisher {
        void sendProgress(int progress);
    }

    /**
     * Closes only the smart-link receiving socket, which unblocks any pending
     * receiveSmartLinkBroadcast. The discovery socket is closed only through its own stop path.
     */
    public static synchronized void release() {
        if(mSmartLinkSocket != null) {
            mSmartLinkSocket.disconnect();
            mSmartLinkSocket.close();
            mSmartLinkSocket = null;
            Logger.d(TAG, "Receiving Socket closed");
        }
    }
}
