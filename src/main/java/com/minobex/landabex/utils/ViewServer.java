/*
 * Keeps a map from each registered activity's decor view to a display name and, in debug builds,
 * serves that map over a loopback socket. get creates the single instance lazily and starts the
 * accept thread only once. addWindow and removeWindow change the map under its own lock, which the
 * serving thread also takes while writing the list.
 */
package com.minobex.landabex.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.minobex.landabex.BuildConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * 调试用窗口服务: 记下各 activity 的窗口; 只在 DEBUG 版本时在本机 4939 端口回答 LIST (窗口列表).
 */
public class ViewServer implements Runnable {

	private static final int PORT = 4939;
	private static ViewServer sServer;

	private final HashMap<View, String> mWindows = new HashMap<View, String>();
	private ServerSocket mServerSocket;

	private ViewServer() {
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance and start the thread
	 * once.
	 */
	public static synchronized ViewServer get(Context context) {
		if (sServer == null) {
			sServer = new ViewServer();
			if (BuildConfig.DEBUG) {
				sServer.start();
			}
		}
		return sServer;
	}

	public void addWindow(Activity activity) {
		String name = activity.getTitle() == null ? "" : activity.getTitle().toString();
		if (TextUtils.isEmpty(name)) {
			// An activity with an empty title is named by its class plus its identity hash in hex.
			name = activity.getClass().getName() + "/0x" + Integer.toHexString(System.identityHashCode(activity));
		}
		synchronized (mWindows) {
			mWindows.put(activity.getWindow().getDecorView(), name);
		}
	}

	public void removeWindow(Activity activity) {
		synchronized (mWindows) {
			mWindows.remove(activity.getWindow().getDecorView());
		}
	}

	private void start() {
		try {
			// Binds only to the loopback address with a backlog of 10; if this fails,
			// mServerSocket stays null and no thread starts.
			mServerSocket = new ServerSocket(PORT, 10, InetAddress.getByName("127.0.0.1"));
			Thread thread = new Thread(this, "ViewServer");
			// A daemon thread does not keep the process alive.
			thread.setDaemon(true);
			thread.start();
		} catch (Exception e) {
			LogUtil.e(e, "ViewServer start");
		}
	}

	@Override
	public void run() {
		while (!mServerSocket.isClosed()) {
			// try-with-resources closes each client socket after one command, so every connection
			// gets exactly one reply.
			try (Socket socket = mServerSocket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				// valueOf turns a null line from a client that sent nothing into "null", so any
				// command other than LIST gets only the closing line.
				if ("LIST".equalsIgnoreCase(String.valueOf(in.readLine()).trim())) {
					synchronized (mWindows) {
						for (Map.Entry<View, String> entry : mWindows.entrySet()) {
							// Each line is the view's identity hash in hex, a space, and the
							// window name.
							out.write(Integer.toHexString(System.identityHashCode(entry.getKey())) + " " + entry.getValue() + "\n");
						}
					}
				}
				out.write("DONE.\n");
				out.flush();
			} catch (Exception e) {
				LogUtil.e(e, "ViewServer");
			}
		}
	}
}
