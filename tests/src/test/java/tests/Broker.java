/*
 * Runs an embedded Moquette MQTT broker on a loopback port and records each client connect,
 * subscribe and publish it sees as a text line. The test thread calls await with a prefix, and the
 * broker's own threads add lines through the intercept callbacks. All of them lock this object,
 * and wait/notifyAll hand each line over. start may be called again after stop, because each call
 * builds a new Server on the same port.
 */
package tests;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;

/**
 * An embedded Moquette broker on a free loopback port, which records what its clients do.
 */
class Broker extends AbstractInterceptHandler {
	final int port;
	final String url;
	private final List<String> seen = new ArrayList<String>();
	private Server server;

	Broker() throws IOException {
		// Binding port 0 lets the OS pick a free port, and the socket is closed at once so
		// Moquette can bind it in start.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		url = "tcp://127.0.0.1:" + port;
	}

	Broker start() throws IOException {
		Properties p = new Properties();
		p.setProperty("host", "127.0.0.1");
		p.setProperty("port", "" + port);
		p.setProperty("persistence_enabled", "false");
		p.setProperty("telemetry_enabled", "false");
		server = new Server();
		// Passing this as the only interceptor is what routes the broker's connect, subscribe and
		// publish events into seen.
		server.startServer(new MemoryConfig(p), Collections.singletonList(this));
		return this;
	}

	void stop() {
		server.stopServer();
	}

	/**
	 * Takes the first thing seen that starts with prefix, and returns it; fails after 15 s.
	 */
	synchronized String await(String prefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		// left is worked out again from the fixed deadline after every wake-up, so early wake-ups
		// never stretch the total wait past 15 s.
		for (long left = 15000; left > 0; left = end - System.currentTimeMillis()) {
			for (String s : seen) {
				if (s.startsWith(prefix)) {
					seen.remove(s);
					return s;
				}
			}
			// wait gives up the lock, so see can add a line and call notifyAll, which wakes this
			// loop to scan again.
			wait(left);
		}
		throw new AssertionError("The broker saw no " + prefix);
	}

	private synchronized void see(String s) {
		seen.add(s);
		notifyAll();
	}

	@Override
	public String getID() {
		return "recorder";
	}

	@Override
	public void onSessionLoopError(Throwable error) {
	}

	@Override
	public void onConnect(InterceptConnectMessage m) {
		see("CONNECT " + m.getClientID());
	}

	@Override
	public void onSubscribe(InterceptSubscribeMessage m) {
		see("SUBSCRIBE " + m.getTopicFilter());
	}

	@Override
	public void onPublish(InterceptPublishMessage m) {
		// The payload is read as UTF-8, so a publish of "hello" on units/1 is recorded as "PUBLISH
		// units/1 hello".
		see("PUBLISH " + m.getTopicName() + " " + m.getPayload().toString(StandardCharsets.UTF_8));
	}
}
