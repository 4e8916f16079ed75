/*
 * Runs a background service that keeps one XMPP connection to a fixed chat server logged in as the
 * user id and password stored in default preferences, and turns incoming chat packets into saved
 * private letters. A repeating timer drives login, connecting on one tick and authenticating on a
 * later one. The static connection, chat manager and preferences it fills are what the static
 * sendMessage needs, so sendMessage only works after onCreate and a successful login. One packet
 * listener splits server pushes from user letters, saves letters through PrivateLetterBiz,
 * downloads image letters, and reports changes by broadcast, sound or notification.
 */
package com.miviren.voyager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.android.flip.MyXMLHandler;
import com.miviren.voyager.bean.PrivateLetter;
import com.miviren.voyager.sql.DBOpenHelper;
import com.miviren.voyager.sql.PrivateLetterBiz;
import com.miviren.voyager.utils.ContastUtil;
import com.miviren.voyager.utils.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PrivateLetterService extends Service {
	/**
	 * Created in onCreate with room for up to 10 simultaneous streams; plays the incoming-letter
	 * sound only while the conversation with that sender is open.
	 */
	SoundPool mSoundPool = null;
	/**
	 * Maps the key 1 to the sample id returned by SoundPool.load in onCreate; it is the only entry
	 * ever put.
	 */
	HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();
	/**
	 * Runs the login retry task; onDestroy cancels it.
	 */
	Timer timer;
	/**
	 * Static so that the static sendMessage can reach it; it stays null until a login pass reaches
	 * an existing connection, and sendMessage returns false while it is null.
	 */
	public static ChatManager chatmanager;// 聊天管理器
	public static Chat newChat;// 维持聊天会话
	/**
	 * Shared connection, created once per onCreate and set to null in onDestroy, after which
	 * sendMessage returns false.
	 */
	public static XMPPConnection con;
	public static Context mContext;
	/**
	 * Static because sendMessage reads the sender id and nickname from it; it is only assigned in
	 * onCreate.
	 */
	static SharedPreferences sp;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	public static NotificationManager nm;
	DBOpenHelper helper;

	@SuppressLint({ "SdCardPath", "NewApi" })
	@Override
	public void onCreate() {
		super.onCreate();
		//获取屏幕的分辨率
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		OnthewayActivity.width = dm.widthPixels;
		OnthewayActivity.height = dm.heightPixels;
		// StrictMode exists from API 9, hence the version check; the VM policy kills the process
		// when a leaked SQLite object is found, while thread-policy violations are only logged.
		if (Build.VERSION.SDK_INT > 8)  {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());} 
		
		mContext = this;
		// 连接配置
		ConnectionConfiguration config = new ConnectionConfiguration(
				"www.voyager-app.com", 5222);
		// The roster is not loaded at login, so presence and contacts come only from the server
		// pushes and stored letters handled below.
		config.setRosterLoadedAtLogin(false);
		config.setSASLAuthenticationEnabled(true);
		// 服务器支持时启用TLS加密
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		// 允许自动连接
		config.setReconnectionAllowed(true);
		config.setSendPresence(true);
		con = new XMPPConnection(config);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// -1 is the marker for no stored user; login receives it as the string "-1" and then
		// disconnects instead of logging in.
		final int id=sp.getInt(ContastUtil.userManageId, -1);
		final String password=sp.getString(ContastUtil.userManagePassword, "");

		// 该线程只被创建，从未启动；登录由下面的定时任务完成
		Thread tl = new Thread() {
			public void run() {
				super.run();
				login(id + "", password);
			};
		};
		// Must follow the construction of con, because the listener is attached to that instance;
		// a connection built later would have no listener.
		addListener();
		timer = new Timer();
		// The first attempt runs after 1000 ms and then every 2000 ms, rereading the credentials
		// each time, so a changed or cleared account in preferences is picked up on the next tick.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				int id = sp.getInt(ContastUtil.userManageId, -1);
				String password =sp.getString(ContastUtil.userManagePassword, "");
				login(id + "", password);
			}
		}, 1000, 2000);
		// The receiver must be registered here to match the unregisterReceiver in onDestroy.
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mReceiver, mFilter);
		mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundMap.put(1, mSoundPool.load(PrivateLetterService.this, R.raw.sent, 1));

	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer first stops further login ticks from reconnecting the connection
		// that is closed next.
		timer.cancel();
		if (con != null)
			try {
				con.disconnect();
			} catch (Exception e) {
			}

		con = null;
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	// 服务的连接方法
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	// 服务器连接方法
	public void login(String user, String password) {
		// Without network nothing is attempted, and the timer simply retries on its next tick.
		if (HttpUtils.isNetworkAvailable(this)) {
			// A user of "-1" comes from a missing stored id, so an existing connection is dropped
			// rather than logged in.
			if (user.equals("-1") && con != null) {
				try {
					con.disconnect();
				} catch (Exception e) {
				}
			} else {
				try {
					// 未连接时只进行连接，登录留到下一次调用
					if (!con.isConnected()) {
						if (con != null)
							con.connect();
						return;
					}
					// The nickname is passed as the XMPP resource, so other clients see the sender
					// JID as id@host/nickname, which is how the listener reads nickName from the
					// sender resource.
					if (!con.isAuthenticated()) {
						String nm = sp.getString(ContastUtil.NICKNAME, "");
						con.login(user + "", password, nm);
					}
				} catch (NullPointerException | IllegalStateException
						| XMPPException e) {
				}

				// Reached even after a caught exception, so chatmanager is set as soon as a
				// connection object exists, whether or not login succeeded.
				if (con != null)
					chatmanager = con.getChatManager();
			}
		}
	}
	// 服务方法
	public static boolean sendMessage(String id, final  Message ms) {
		// Both checks depend on login having run at least once on a live connection; either being
		// null means no send was attempted.
		if (con == null)
			return false;
		if (chatmanager == null)
			return false;
		System.out.println("ms.getxml" + ms.getXmlns());
		System.out.println(ms.toXML());
		System.out.println("ms.getsub" + ms.getSubject("time"));
	

		// The chat is addressed to id@host/time, taking the resource from the message's "time"
		// property, and replaces any previous newChat.
		newChat = chatmanager.createChat(id + "@www.voyager-app.com"
				+ "/" + ms.getProperty("time"), new MessageListener() {
			@Override
			public void processMessage(Chat chat, Message message) {
				System.out.println("ms.getto:" + message.getTo());
				System.out.println("ms.getfrom" + message.getFrom());
			}
		});
		
		// Returns true only when the stanza was handed to an authenticated connection; otherwise
		// nothing is sent and false is returned.
		if (con.isAuthenticated()) {
			final int from = sp.getInt(ContastUtil.userManageId, -1);
			// An anonymous Packet whose toXML writes the whole stanza itself, so only what is
			// concatenated below is sent, and not the other fields set on ms.
			con.sendPacket(new Packet() {
				@Override
				public String toXML() {
					String nm = StringUtils.escapeForXML(sp.getString(ContastUtil.NICKNAME, ""));
					String to = StringUtils.escapeForXML(id);
					String time = StringUtils.escapeForXML(String.valueOf(ms.getProperty("time")));
					// Without a "messageJson" property the stanza has body, nick and timeStamp;
					// with one, a properties element is added whose property name is the escaped
					// JSON and whose value is the string android. The recipient resource is the
					// time, which the receiving listener reads back as the letter time.
					return ms.getProperty("messageJson")==null?
							"<message from='" + from + "@www.voyager-app.com/" + nm + "' "
							+ "to='" + to
							+ "@www.voyager-app.com/" + time
							+ "' type='chat'>" + "<body>" + StringUtils.escapeForXML(ms.getBody())
							+ "</body>"

							+ "<nick xmlns='http://jabber.org/protocol/nick'>"
							+ nm + "</nick>" + "<timeStamp>" + "" + time + "</timeStamp>" +

							"</message>"
							:

							"<message from='" + from + "@www.voyager-app.com/" + nm + "' "
							+ "to='" + to
							+ "@www.voyager-app.com/" + time
							+ "' type='chat'>" + "<body>" + StringUtils.escapeForXML(ms.getBody())
							+ "</body>"

					+ "<nick xmlns='http://jabber.org/protocol/nick'>"
					+ nm + "</nick>" + "<timeStamp>" + "" + time + "</timeStamp>" +
					
					  "<properties xmlns='http://www.jivesoftware.com/xmlns/xmpp/properties'>"
					  + "<property>" + "<name>"
					    + StringUtils.escapeForXML(ms.getProperty("messageJson").toString())  + "</name>"
					    + "<value type='string'>android</value>"
					    	+ "</property>"
							+ "</properties>"+
							"</message>";
							
				   
					}
			});
			return true;
		} else
			return false;

	}

	private void addListener() {

		// The type filter passes only Message packets to the listener, which is why packet can be
		// cast to Message below.
		PacketFilter filterMessage = new PacketTypeFilter(Message.class);
		PacketListener myListener = new PacketListener() {
			
			@Override
			public void processPacket(Packet packet) {
                        // Defaults that stay as they are unless the packet carries a property
                        // name: messageType "0" means plain text, and a null messageJson means the
                        // body becomes the letter text.
                        String messageJson=null;
                        String messageType="0";
                    int alert = 0;
					// A property name element is only present in stanzas built by sendMessage with
					// a messageJson property, so other packets skip the SAX parse.
					if(packet.toXML().contains("</name>")){
						try{
							SAXParserFactory spf = SAXParserFactory.newInstance();  
						    // This sp is a local SAXParser that hides the static preferences field
						    // inside the try block.
						    SAXParser sp = spf.newSAXParser(); 
						    XMLReader xr = sp.getXMLReader();  
						    
						    //MyXMLHandler类为自定义的处理类  
						    MyXMLHandler myXMLHandler = new MyXMLHandler();  
						    xr.setContentHandler(myXMLHandler);  
						    ByteArrayInputStream is =new ByteArrayInputStream(packet.toXML().replace("&quot;", "\"").getBytes());
						    xr.parse(new  InputSource(is)); 
						}catch(Exception e){
						}
					 // MyXMLHandler.json is a static field read after the parse; messageType and
					 // messageContent are taken from it when present, and a malformed string
					 // leaves the defaults.
					 if(MyXMLHandler.json!=null){
						 try {
							JSONObject obj=new JSONObject(MyXMLHandler.json);
							if(obj.has("messageType"))
							   messageType=obj.getString("messageType");
							if(obj.has("messageContent"))
								messageJson=obj.getString("messageContent");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					 }
				 }
				// indexOf returns -1 when there is no "@" and 0 when it is first, so both count as
				// a sender without a user part and are treated as a server push rather than a user
				// letter.
				if (packet.getFrom().indexOf("@") <= 0) {

					String content = null;
					int contentType = 0;
					String body = ((Message) packet).getBody();
					try {
						JSONObject obj = new JSONObject(body);
						Log.e("MSG",obj.toString());
						if (obj.has("content")) {
							content = obj.getString("content");
						}
						if (obj.has("contentType")) {
							contentType = obj.getInt("contentType");
						}
						
						if(obj.has("alert")){
							alert = obj.getInt("alert");
						}
						
						// Sends content, contentType and alert to receivers of this action;
						// missing keys stay null, 0 and 0, and a body that is not JSON sends
						// nothing.
						Intent intent = new Intent("com.miviren.action.guangchang");
						intent.putExtra("contentType", contentType);
						intent.putExtra("content", content);
						intent.putExtra("alert", alert);
						sendBroadcast(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				else {

					packet.toXML().contains("</push>");
					// For a sender of 12@host/Ann, ss is ["12@host", "Ann"], so name is "12" and
					// nickName is "Ann"; a sender without a resource leaves ss with one entry, and
					// ss[1] throws.
					String[] ss = packet.getFrom().split("/");
					String name = ss[0].substring(0,
									packet.getFrom().indexOf("@"));
					String body = ((Message) packet).getBody();
					// For a recipient of 34@host/1500, account is "34" and time is "1500"; without
					// a resource time stays the empty string.
					String account = packet.getTo().substring(0,
							packet.getTo().indexOf("@"));
					String nickName = ss[1];
					String[] ss1 = packet.getTo().split("/");

					String time="";
					if(ss1.length>1){
						time = ss1[1];
					}


					PrivateLetterBiz plb = new PrivateLetterBiz(
							PrivateLetterService.this);
					
					ByteArrayInputStream is =new ByteArrayInputStream(packet.toXML().getBytes());
					PrivateLetter pl = new PrivateLetter();
					// Integer.parseInt requires the user parts of both JIDs to be decimal
					// integers, otherwise NumberFormatException ends this packet's handling before
					// anything is saved.
					pl.account = Integer.parseInt(account);
					pl.messageType=messageType;
					if(messageJson==null)
					pl.letterContext = body;
					else
					pl.letterContext=messageJson;
					pl.letterTime = time;
					pl.name = Integer.parseInt(name);
					pl.nickName = nickName;
					pl.state = 1;
					
					
					// messageType "1" marks an image letter, whose messageContent is a URL; on any
					// download failure the exception is swallowed and the letter is still saved
					// without an image path.
					if(messageType.equals("1")){
						
						HttpClient client = new DefaultHttpClient();
						String imgurl =messageJson;
						URI uri = URI.create(imgurl);
						HttpGet get = new HttpGet(uri);
						
						try {
							HttpResponse response = client.execute(get);
							HttpEntity entity = response.getEntity();
							long size = entity.getContentLength();
							InputStream in = entity.getContent();
							if (in != null) {
								// 建一个文件夹
								File dir = new File(
										"/sdcard/ontheway");
								if (!dir.exists()) {
									dir.mkdirs();
								}
								// 建一个文件，以时间为名
								long time1 = System.currentTimeMillis();
								// Naming the file by the current time in milliseconds gives each
								// download its own name, and the path is stored on the letter
								// before the bytes are written.
								String filePath = "/sdcard/ontheway/"
										+ time1 + ".jpg";
								pl.letterImagePath=filePath;
								FileOutputStream os = new FileOutputStream(
										filePath);
								byte[] buf = new byte[128];
								int ch;
								int count = 0;
								while ((ch = in.read(buf)) != -1) {
									os.write(buf, 0, ch);
									count += ch;
								}
								in.close();
								os.close();
							}
						} catch (Exception e) {
 
						}
					}
					// Saved with state 1 before any notification, so the activities notified below
					// can read the new row.
					plb.save(pl);
					// OTHER_ID holds the partner of the conversation currently shown; a letter
					// from that partner gets a sound and a detail refresh instead of a status-bar
					// notification.
					if (pl.name == sp.getInt(ContastUtil.OTHER_ID, 0)) {
						if (sp.getBoolean("sound_on", true)) {
							mSoundPool.play(soundMap.get(1), 1, 1, 0, 0, 1);
						}
						// 发送广播通知PrivateLetterDetailActivity更新数据
						Intent intent = new Intent(
								"com.hantan.action.privatedetail");
						sendBroadcast(intent);
					} else if (sp.getBoolean("is_tuisong", true)) {
						// Notification id 1 is reused, so each new letter replaces the previous
						// notification rather than stacking.
						nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); // 创建实例
						Notification n = new Notification(R.drawable.lancher, pl.nickName,
								System.currentTimeMillis());
						Intent intent = new Intent(PrivateLetterService.this,
								PrivateLetterDetailActivity.class);
						intent.putExtra("id", pl.name);
						intent.putExtra("from", 1);
						intent.putExtra("nickName", pl.nickName);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PendingIntent contentIntent = PendingIntent.getActivity(PrivateLetterService.this, 0,
								intent, Intent.FLAG_ACTIVITY_NEW_TASK);
						n.setLatestEventInfo(PrivateLetterService.this, pl.nickName, pl.letterContext, contentIntent);
						if (sp.getBoolean("sound_on", true))
							n.defaults |= Notification.DEFAULT_SOUND;
						if (sp.getBoolean("zhengdong_on", true))
							n.defaults |= Notification.DEFAULT_VIBRATE;
						nm.notify(1, n); // 发送通知
					}
					// 发送广播通知PrivateLetterMainActivity更新数据
					Intent intent = new Intent("com.hantan.action.privatedmain");
					sendBroadcast(intent);
				}
			}
		};
		con.addPacketListener(myListener, filterMessage);
	}

	/**
	 * Registered in onCreate for connectivity changes and unregistered in onDestroy; on an
	 * available network it reads the stored user id and password.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"android.net.conn.CONNECTIVITY_CHANGE")) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();
					int id = sp.getInt(ContastUtil.userManageId, -1);
					final String password=sp.getString(ContastUtil.userManagePassword, "");
				}
			}
		}
	};

	/**
	 * Builds the same kind of notification as the packet listener, using the letter's nickname as
	 * title and its content as text, opening PrivateLetterDetailActivity for the sender.
	 */
	private void sendNotification(boolean isPush, PrivateLetter pl) {
		String ns = Context.NOTIFICATION_SERVICE;
		nm = (NotificationManager) getSystemService(ns);

		long when = System.currentTimeMillis();
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); // 创建实例
		Notification n = new Notification(R.drawable.logpicture, pl.nickName,
				when);
		String title = pl.nickName;// 设置通知标题
		String message = pl.letterContext;// 设置通知显示内容
		Intent intent;
		if (isPush)
			intent = new Intent(PrivateLetterService.this,
					PrivateLetterDetailActivity.class);
		else
			intent = new Intent(PrivateLetterService.this,
					PrivateLetterDetailActivity.class);
		intent.putExtra("id", pl.name);
		intent.putExtra("from", 1);
		intent.putExtra("nickName", pl.nickName);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		n.setLatestEventInfo(this, title, message, contentIntent);
		if (sp.getBoolean("sound_on", true))
			n.defaults |= Notification.DEFAULT_SOUND;
		if (sp.getBoolean("zhengdong_on", true))
			n.defaults |= Notification.DEFAULT_VIBRATE;
		// Uses id 1 like the packet listener, so it replaces any notification posted there.
		nm.notify(1, n); // 发送通知
	}
}
