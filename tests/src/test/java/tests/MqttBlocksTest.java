package tests;

import static org.junit.Assert.*;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Test;

import com.mellebex.library.mqtt.MQTTMessage;
import com.mellebex.library.mqtt.connhandler.ConnHandler;
import com.mellebex.library.mqtt.createcallback.CreateCallback;
import com.mellebex.library.mqtt.publisher.Publisher;
import com.mellebex.library.mqtt.publishpolicy.PublishPolicy;
import com.mellebex.library.mqtt.robustmqtt.RobustMQTT;
import com.mellebex.library.mqtt.subscriber.Subscriber;

import examples.EventLog;

/**
 * Drives the MQTT blocks against an embedded Broker, the way the unit wires them. RobustMQTT
 * supplies the config, CreateCallback builds the client from it, and ConnHandler connects.
 * PublishPolicy and Publisher then send, and Subscriber subscribes. Each block is added to the
 * EventLog, and results are read back as named signals such as INIT_OK or PUB_ERROR. The broker's
 * own record confirms what actually reached it.
 */
public class MqttBlocksTest {
	EventLog log = new EventLog();
	Broker broker;
	ConnHandler conn;

	@After
	public void stop() {
		// Stopping the EventLog's scheduler and the broker after every test frees the port and
		// threads for the next test.
		log.scheduler.stop();
		if (broker != null) {
			broker.stop();
		}
	}

	/** Connects as ComponentSM does, and takes the client from INIT_OK. */
	RobustMQTT connect(String topic) throws Exception {
		RobustMQTT mqtt = log.add(new RobustMQTT());
		mqtt.p = new RobustMQTT.Parameters();
		mqtt.p.broker = broker.url;
		// A client id made from nanoTime differs on every run, so a new session never collides
		// with one left over on the broker.
		mqtt.p.clientId = "client" + System.nanoTime();
		mqtt.p.topic = topic;
		mqtt.p.freshness = 60000;
		conn = log.add(new ConnHandler());
		// The config goes through CreateCallback and startConn to become the ConnHandler's
		// parameters, so connect uses the same client that RobustMQTT describes.
		conn.p = mqtt.startConn(log.add(new CreateCallback()).create(mqtt.getConfig()));
		conn.connect();
		// The client only exists once INIT_OK arrives, and it is the data of that signal.
		mqtt.client = (MqttClient) log.next("INIT_OK");
		return mqtt;
	}

	Publisher publish(RobustMQTT mqtt, MQTTMessage m) {
		PublishPolicy policy = log.add(new PublishPolicy());
		policy.p = mqtt.getPublishParam();
		policy.msg = m;
		Publisher publisher = log.add(new Publisher());
		// addClient combines the policy's message with the client from getPublishParam to make the
		// publisher's input.
		publisher.publish(policy.addClient());
		return publisher;
	}

	@Test
	public void subscribedClientGetsWhatIsPublished() throws Exception {
		broker = new Broker().start();
		RobustMQTT mqtt = connect("units/1");
		assertTrue(mqtt.client.isConnected());
		log.add(new Subscriber()).subscribe(mqtt.getSubscribeParam());
		log.next("SUBS_OK");
		// Waiting for the broker to see the subscription makes sure the publish below is delivered
		// back to this same client.
		assertEquals("SUBSCRIBE units/1", broker.await("SUBSCRIBE"));
		publish(mqtt, new MQTTMessage("units/1", "hello", 1));
		log.next("PUB_OK");
		assertEquals("PUBLISH units/1 hello", broker.await("PUBLISH"));
		MQTTMessage arrived = (MQTTMessage) log.next("MSG_ARRIVED");
		// The arrived message prints as topic, quoted payload and QoS, so "units/1 \"hello\" QoS
		// 1" matches what was sent.
		assertEquals("units/1 \"hello\" QoS 1", arrived.toString());
	}

	@Test
	public void lostConnectionIsMadeAgain() throws Exception {
		broker = new Broker().start();
		// With a null topic, the client subscribes to nothing and is used only to test losing and
		// regaining the connection.
		RobustMQTT mqtt = connect(null);
		broker.stop();
		log.next("CONN_LOST");
		MQTTMessage m = new MQTTMessage("units/1", "kept", 1);
		publish(mqtt, m);
		// A QoS 1 publish while offline comes back on PUB_ERROR as the same message object.
		assertSame(m, log.next("PUB_ERROR"));
		ConnHandler other = log.add(new ConnHandler());
		// A second handler pointed at the stopped broker fails on its first connect with
		// INIT_FAILED, which is told apart from the RECONN_FAILED of the handler that was already
		// connected.
		other.p = new ConnHandler.Parameters(broker.url, "other", null, 100);
		other.connect();
		log.next("INIT_FAILED");
		conn.reconnect();
		log.next("RECONN_FAILED");
		// The broker restarts on the same port, so reconnect reaches it with the same URL.
		broker.start();
		conn.reconnect();
		log.next("RECONN_OK");
		assertTrue(mqtt.client.isConnected());
	}

	@Test
	public void policyDropsQos0WhileOfflineAndStaleMessages() {
		PublishPolicy policy = log.add(new PublishPolicy());
		// The 1000 passed here is the freshness limit in ms: a message aged 1001 ms counts as
		// stale, and a new one does not.
		policy.p = new PublishPolicy.Parameters(null, 1000);
		policy.msg = new MQTTMessage("t", "p", 0);
		// With no client in the parameters, a QoS 0 message is discarded, while the QoS 1 message
		// below is kept.
		assertTrue(policy.discardDueToQos());
		assertFalse(policy.discardDueToFreshness());
		policy.msg = new MQTTMessage("t", "p", 1);
		assertFalse(policy.discardDueToQos());
		policy.msg.created -= 1001;
		assertTrue(policy.discardDueToFreshness());
	}
}
