/*
 * Drives a motion-sensing unit as one event-driven state machine. Two GPIO inputs report edges,
 * finished movements are logged and turned into MQTT messages, and those pass through a buffer and
 * a publish policy to a publisher. Connection and subscription handlers keep the broker link up.
 * fireInitial builds the blocks, opens the pins and starts connecting; fire and fireTimer then
 * dispatch signals and expired timers or breaks by name. Handlers share per-block state enums and
 * boolean receive flags that gate which signals are accepted. Messages only reach the buffer after
 * INIT_OK has made the MQTT blocks ACTIVE.
 */
package snes.v1.sensorunit.component;

import com.mellebex.library.buffering.buffereager.BufferEager;
import com.mellebex.library.mqtt.MQTTMessage;
import com.mellebex.library.mqtt.connhandler.ConnHandler;
import com.mellebex.library.mqtt.createcallback.CreateCallback;
import com.mellebex.library.mqtt.publisher.Publisher;
import com.mellebex.library.mqtt.publishhandler.PublishHandler;
import com.mellebex.library.mqtt.publishpolicy.PublishPolicy;
import com.mellebex.library.mqtt.robustmqtt.RobustMQTT;
import com.mellebex.library.mqtt.subscribehandler.SubscribeHandler;
import com.mellebex.library.mqtt.subscriber.Subscriber;
import com.mellebex.library.rpi.gpio.rpigpiodigitalin.RPiGPIODigitalIn;
import com.mellebex.library.timers.timer2.Timer2;

import no.ntnu.item.arctis.runtime.IStateMachine;
import no.ntnu.item.arctis.runtime.Scheduler;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;

import snes.v1.sensorcontroller.SensorController;
import snes.v1.sensorinterface2.SensorInterface2;

public class ComponentSM extends IStateMachine {
	/**
	 * Both enums track the buffer block: BufferEagerState is what the sensor handlers branch on,
	 * while BufferEagerStmState is only moved between _IDLE, READY, FIRSTITEMADDED and ACTIVE by
	 * the code here.
	 */
	private enum BufferEagerState { READY, ACTIVE, FIRSTITEMADDED, STOPPING, _IDLE }
	private enum BufferEagerStmState { ACTIVE, HASROOMFORALL, ISEMPTYWHILEACTIVE, CHECKCONTENTADDALL, READY, ISBUFFEREMPTY, HASROOMAFTERADDINGFIRST, HASROOM, ISEMPTYWHILESTOPPING, STOPPING, HASROOMFORALLINITIAL, HASROOMFORALLAFTERADDINGFIRST, _IDLE, FIRSTITEMADDED }
	private enum ConnHandlerState { ACTIVE, INITIALIZING, _IDLE }
	private enum CreateCallbackState { _IDLE, ACTIVE }
	private enum PublishHandlerState { ACTIVE, _IDLE }
	private enum PublishPolicyState { ACTIVE, _IDLE }
	private enum PublisherState { ACTIVE, _IDLE }
	private enum RobustMqttState { INITIALIZING, _IDLE, ACTIVE }
	private enum SubscribeHandlerState { ACTIVE, _IDLE }
	private enum SubscriberState { ACTIVE, _IDLE }
	private enum RPiGPIODigitalInState { _IDLE, ACTIVE }
	private enum Timer2State { _IDLE, ACTIVE }
	private enum SensorControllerState { _IDLE, ACTIVE }
	private enum SensorInterface2State { INITIALIZING, ACTIVE, _IDLE }
	/**
	 * Delayed steps: Timer fields are started through scheduler.startOrRestartTimer and Break
	 * fields through scheduler.startBreak, and each comes back through fireTimer under the name
	 * given here; the _data fields carry the value the later step needs.
	 */
	private Timer _c0_SensorInterface2_t0;
	private String _c0_SensorInterface2_t0_data;
	/**
	 * Reconnect (t0) and initial-connect (t1) retry timers, each started with
	 * connHandler.getWaitingDuration() after a failure.
	 */
	private Timer _c2_c1_Conn_Handler_t0;
	private Timer _c2_c1_Conn_Handler_t1;
	/**
	 * Break that publishes _c2_c2_Publish_Handler_t0_data, the parameters built by
	 * publishPolicy.addClient().
	 */
	private Break _c2_c2_Publish_Handler_t0;
	private Publisher.Parameters _c2_c2_Publish_Handler_t0_data;
	/**
	 * Retry timer for a message that could not be sent while disconnected; its handler runs the
	 * publish decision again on _c2_c2_Publish_Handler_t2_data.
	 */
	private Timer _c2_c2_Publish_Handler_t2;
	private MQTTMessage _c2_c2_Publish_Handler_t2_data;
	/**
	 * Break that pulls the next message from the buffer after the previous one was discarded.
	 */
	private Break _c2_c2_Publish_Handler_t3;
	/**
	 * Subscription retry timer, started with the duration from subscribeHandler.getDuration().
	 */
	private Timer _c2_c3_c1_Timer_2_timer;
	private Break _c2_c3_Subscribe_Handler_t0;
	/**
	 * Break that takes the first message out of the buffer once it went from empty to one item.
	 */
	private Break _c2_c2_c1_Buffer_Eager_t0;
	private Component component;
	private SensorInterface2 sensorInterface;
	private RPiGPIODigitalIn inPin;
	private RPiGPIODigitalIn outPin;
	private SensorController sensorController;
	private RobustMQTT robustMqtt;
	private CreateCallback createCallback;
	private ConnHandler connHandler;
	private PublishHandler publishHandler;
	private PublishPolicy publishPolicy;
	private BufferEager<MQTTMessage> bufferEager;
	private Publisher publisher;
	private SubscribeHandler subscribeHandler;
	private Subscriber subscriber;
	private Timer2 timer2;
	/**
	 * Join flags: e14 and e15 are set by fireInitial and checked together by INIT_OK, which clears
	 * all three when both are set and otherwise sets e16.
	 */
	private boolean j__SensorUnit_e14;
	private boolean j__SensorUnit_e15;
	private boolean j__SensorUnit_e16;
	/**
	 * Set by fireInitial when only the output pin (e3) or only the input pin (e2) opened.
	 */
	private boolean j__c0_SensorInterface2_e3;
	private boolean j__c0_SensorInterface2_e2;
	/**
	 * Receive flags, one per block signal: a handler acts only while its flag is true and returns
	 * 2 otherwise. Flags are switched on when the block is started and off, together with
	 * flushEventQueue for that signal, once the outcome is known, so events still queued for that
	 * signal are dropped.
	 */
	private boolean publisher_PUB_OK_r0;
	private boolean subscriber_SUBS_ERROR_r1;
	private boolean inPin_SIGNALHIGH_r0;
	private boolean connHandler_RECONN_FAILED_r3;
	private boolean createCallback_MSG_ARRIVED_r2;
	private boolean publisher_PUB_ERROR_r1;
	private boolean outPin_SIGNALLOW_r1;
	private boolean inPin_SIGNALLOW_r1;
	private boolean outPin_SIGNALHIGH_r0;
	private boolean connHandler_INIT_OK_r0;
	private boolean createCallback_CONN_LOST_r0;
	private boolean connHandler_INIT_FAILED_r1;
	private boolean subscriber_SUBS_OK_r0;
	private boolean connHandler_RECONN_OK_r2;
	private SensorInterface2State sensorInterfaceState;
	private RPiGPIODigitalInState inPinState;
	private RPiGPIODigitalInState outPinState;
	private SensorControllerState sensorControllerState;
	private RobustMqttState robustMqttState;
	private CreateCallbackState createCallbackState;
	private ConnHandlerState connHandlerState;
	private PublishHandlerState publishHandlerState;
	private PublishPolicyState publishPolicyState;
	private BufferEagerState bufferEagerState;
	private PublisherState publisherState;
	private SubscribeHandlerState subscribeHandlerState;
	private SubscriberState subscriberState;
	private Timer2State timer2State;
	private BufferEagerStmState bufferEagerStmState;
	
	public ComponentSM(Scheduler s) {
		super(s);

	}

	/**
	 * Creates every block with a block ID that matches the suffix of its signal names (b002 inPin,
	 * b003 outPin, b006 createCallback, b007 connHandler, b011 publisher, b013 subscriber), sets
	 * all states to _IDLE, creates the timers and then branches on which of the two pins opened.
	 * Every branch starts the MQTT connection and returns 1; only pins that opened get a listener
	 * and enabled signal flags.
	 */
	public int fireInitial() {
		
		/*** define/init resource blocks ***/
		component = new Component();
		component.setBlockID("b000", sessionID);
		
		sensorInterface = new SensorInterface2();
		sensorInterface.setBlockID("b001", sessionID);
		
		inPin = new RPiGPIODigitalIn();
		inPin.setBlockID("b002", sessionID);
		
		outPin = new RPiGPIODigitalIn();
		outPin.setBlockID("b003", sessionID);
		
		sensorController = new SensorController();
		sensorController.setBlockID("b004", sessionID);
		
		robustMqtt = new RobustMQTT();
		robustMqtt.setBlockID("b005", sessionID);
		
		createCallback = new CreateCallback();
		createCallback.setBlockID("b006", sessionID);
		
		connHandler = new ConnHandler();
		connHandler.setBlockID("b007", sessionID);
		
		publishHandler = new PublishHandler();
		publishHandler.setBlockID("b008", sessionID);
		
		publishPolicy = new PublishPolicy();
		publishPolicy.setBlockID("b009", sessionID);
		
		// The buffer holds the MQTTMessage items waiting to be published; the handlers below drive
		// it through add, addToBuffer, hasRoom, getFromBuffer and isEmpty.
		bufferEager = new BufferEager<MQTTMessage>(true, 100, true);
		bufferEager.setBlockID("b010", sessionID);
		
		publisher = new Publisher();
		publisher.setBlockID("b011", sessionID);
		
		subscribeHandler = new SubscribeHandler();
		subscribeHandler.setBlockID("b012", sessionID);
		
		subscriber = new Subscriber();
		subscriber.setBlockID("b013", sessionID);
		
		timer2 = new Timer2();
		timer2.setBlockID("b014", sessionID);
		

		/*** Set initial states of resource blocks ***/
		sensorInterfaceState = SensorInterface2State._IDLE;
		
		inPinState = RPiGPIODigitalInState._IDLE;
		
		outPinState = RPiGPIODigitalInState._IDLE;
		
		sensorControllerState = SensorControllerState._IDLE;
		
		robustMqttState = RobustMqttState._IDLE;
		
		createCallbackState = CreateCallbackState._IDLE;
		
		connHandlerState = ConnHandlerState._IDLE;
		
		publishHandlerState = PublishHandlerState._IDLE;
		
		publishPolicyState = PublishPolicyState._IDLE;
		
		bufferEagerState = BufferEagerState._IDLE;
		
		publisherState = PublisherState._IDLE;
		
		subscribeHandlerState = SubscribeHandlerState._IDLE;
		
		subscriberState = SubscriberState._IDLE;
		
		timer2State = Timer2State._IDLE;
		
		bufferEagerStmState = BufferEagerStmState._IDLE;
		

		/*** init timers ***/
		_c0_SensorInterface2_t0 = new Timer(1000, "_c0_SensorInterface2_t0", this);
		
		_c2_c1_Conn_Handler_t0 = new Timer("_c2_c1_Conn_Handler_t0", this);
		
		_c2_c1_Conn_Handler_t1 = new Timer("_c2_c1_Conn_Handler_t1", this);
		
		_c2_c2_Publish_Handler_t0 = new Break("_c2_c2_Publish_Handler_t0", this);
		
		_c2_c2_Publish_Handler_t2 = new Timer(5000, "_c2_c2_Publish_Handler_t2", this);
		
		_c2_c2_Publish_Handler_t3 = new Break("_c2_c2_Publish_Handler_t3", this);
		
		_c2_c3_c1_Timer_2_timer = new Timer("_c2_c3_c1_Timer_2_timer", this);
		
		_c2_c3_Subscribe_Handler_t0 = new Break("_c2_c3_Subscribe_Handler_t0", this);
		
		_c2_c2_c1_Buffer_Eager_t0 = new Break("_c2_c2_c1_Buffer_Eager_t0", this);
		

		/* Variable declarations */
		boolean pinOpened;
		MqttCallback mqttCallback;
		
		// The pin numbers PinInPIR and PinOutPIR used below are read from sensorInterface after
		// its parameters are set here.
		sensorInterface.setParameters(component.initSensor());
		
		/* initialise the input pin */
		pinOpened = inPin.initP1(sensorInterface.PinInPIR);
				
		// Input pin open: configure MQTT and the controller, then try the output pin.
		if (pinOpened) {
			
			robustMqtt.p = component.initParams();
			// The callback is built from the connection config and later handed to startConn,
			// which is why connection events CONN_LOST and MSG_ARRIVED carry createCallback's ID
			// b006.
			mqttCallback = createCallback.create(robustMqtt.getConfig());
			
			sensorController.setParams(component.initController());
			
			/* initialise the output pin */
			pinOpened = outPin.initP1(sensorInterface.PinOutPIR);
						
			// Both pins open: both listeners start, all four pin flags are enabled and the sensor
			// interface goes straight to ACTIVE, the only state in which inPin movements are
			// logged.
			if (pinOpened) {
				
				/* both pins are ready */
				j__SensorUnit_e14 = true;
				j__SensorUnit_e15 = true;
						
				inPin.setupListener();
				
				// startConn returns the parameters connHandler connects with; the outcome is
				// handled as INIT_OK_b007 or INIT_FAILED_b007, whose flags are enabled below.
				connHandler.p = robustMqtt.startConn(mqttCallback);
				connHandler.connect();
				
				outPin.setupListener();
												
				outPin_SIGNALLOW_r1 = true;
				inPin_SIGNALLOW_r1 = true;
				outPin_SIGNALHIGH_r0 = true;
				inPin_SIGNALHIGH_r0 = true;
				connHandler_INIT_OK_r0 = true;
				createCallback_CONN_LOST_r0 = true;
				connHandler_INIT_FAILED_r1 = true;
				createCallback_MSG_ARRIVED_r2 = true;
				
				sensorControllerState = SensorControllerState.ACTIVE;
				sensorInterfaceState = SensorInterface2State.ACTIVE;
				robustMqttState = RobustMqttState.INITIALIZING;
				inPinState = RPiGPIODigitalInState.ACTIVE;
				connHandlerState = ConnHandlerState.INITIALIZING;
				createCallbackState = CreateCallbackState.ACTIVE;
				outPinState = RPiGPIODigitalInState.ACTIVE;
				return 1;
			} else {
				
				// Only the input pin opened: the output pin's queued signals are flushed and its
				// flags cleared, the sensor interface stays INITIALIZING so inPin movements are
				// not yet logged, and the 1000 timer starts with outPin.errString; when it fires,
				// the pin and sensor interface states go back to _IDLE.
				inPin.setupListener();
				
				connHandler.p = robustMqtt.startConn(mqttCallback);
				connHandler.connect();
				
				j__c0_SensorInterface2_e2 = true;
				j__SensorUnit_e15 = true;
											
				/* output pin failed: start the error timer */
				_c0_SensorInterface2_t0_data = outPin.errString;
				scheduler.startOrRestartTimer(_c0_SensorInterface2_t0);
			
				outPin_SIGNALLOW_r1 = false;
				scheduler.flushEventQueue(this.sessionID, "SIGNALLOW_b003");
				outPin_SIGNALHIGH_r0 = false;
				scheduler.flushEventQueue(this.sessionID, "SIGNALHIGH_b003");
				inPin_SIGNALLOW_r1 = true;
				inPin_SIGNALHIGH_r0 = true;
				connHandler_INIT_OK_r0 = true;
				createCallback_CONN_LOST_r0 = true;
				connHandler_INIT_FAILED_r1 = true;
				createCallback_MSG_ARRIVED_r2 = true;
				
				sensorControllerState = SensorControllerState.ACTIVE;
				sensorInterfaceState = SensorInterface2State.INITIALIZING;
				robustMqttState = RobustMqttState.INITIALIZING;
				inPinState = RPiGPIODigitalInState.ACTIVE;
				connHandlerState = ConnHandlerState.INITIALIZING;
				createCallbackState = CreateCallbackState.ACTIVE;
				return 1;
			}
		}
				
		// Input pin failed: MQTT and the controller are configured as in the branch above, and the
		// output pin is tried on its own.
		robustMqtt.p = component.initParams();
		mqttCallback = createCallback.create(robustMqtt.getConfig());
		
		sensorController.setParams(component.initController());
		
		// Only e15 is set, so INIT_OK will find e14 false and set e16 instead of clearing the
		// join.
		j__SensorUnit_e15 = true;
		
		/* initialise the output pin */
		pinOpened = outPin.initP1(sensorInterface.PinOutPIR);
		
		// Only the output pin opened: inPin signals are flushed and disabled and outPin signals
		// enabled; sensorInterfaceState stays _IDLE, which the outPin SIGNALLOW path does not
		// check.
		if (pinOpened) {
			
			j__c0_SensorInterface2_e3 = true;
					
			connHandler.p = robustMqtt.startConn(mqttCallback);
			connHandler.connect();
			
			outPin.setupListener();
						
			scheduler.stopTimer(_c0_SensorInterface2_t0);
			inPin_SIGNALLOW_r1 = false;
			scheduler.flushEventQueue(this.sessionID, "SIGNALLOW_b002");
			inPin_SIGNALHIGH_r0 = false;
			scheduler.flushEventQueue(this.sessionID, "SIGNALHIGH_b002");
			outPin_SIGNALLOW_r1 = true;
			outPin_SIGNALHIGH_r0 = true;
			connHandler_INIT_OK_r0 = true;
			createCallback_CONN_LOST_r0 = true;
			connHandler_INIT_FAILED_r1 = true;
			createCallback_MSG_ARRIVED_r2 = true;
			
			sensorControllerState = SensorControllerState.ACTIVE;
			robustMqttState = RobustMqttState.INITIALIZING;
			connHandlerState = ConnHandlerState.INITIALIZING;
			createCallbackState = CreateCallbackState.ACTIVE;
			outPinState = RPiGPIODigitalInState.ACTIVE;
			return 1;
		} else {
					
			// Neither pin opened: all pin signals are flushed and disabled, while the MQTT
			// connection and the controller are still set up.
			connHandler.p = robustMqtt.startConn(mqttCallback);
			connHandler.connect();
			
			scheduler.stopTimer(_c0_SensorInterface2_t0);
			inPin_SIGNALLOW_r1 = false;
			scheduler.flushEventQueue(this.sessionID, "SIGNALLOW_b002");
			outPin_SIGNALLOW_r1 = false;
			scheduler.flushEventQueue(this.sessionID, "SIGNALLOW_b003");
			outPin_SIGNALHIGH_r0 = false;
			scheduler.flushEventQueue(this.sessionID, "SIGNALHIGH_b003");
			inPin_SIGNALHIGH_r0 = false;
			scheduler.flushEventQueue(this.sessionID, "SIGNALHIGH_b002");
			connHandler_INIT_OK_r0 = true;
			createCallback_CONN_LOST_r0 = true;
			connHandler_INIT_FAILED_r1 = true;
			createCallback_MSG_ARRIVED_r2 = true;
			
			sensorControllerState = SensorControllerState.ACTIVE;
			robustMqttState = RobustMqttState.INITIALIZING;
			connHandlerState = ConnHandlerState.INITIALIZING;
			createCallbackState = CreateCallbackState.ACTIVE;
			return 1;
		}
	}
	
	/**
	 * Dispatches an expired timer or break by its name to its handler; an unknown name returns 2,
	 * the same value handlers use when their state does not accept the event.
	 */
	public int fireTimer(String _timerID) {		
		if (_timerID.equals("_c2_c2_Publish_Handler_t2"))
			return handleTimer__c2_c2_Publish_Handler_t2();
		if (_timerID.equals("_c2_c3_Subscribe_Handler_t0"))
			return handleTimer__c2_c3_Subscribe_Handler_t0();
		if (_timerID.equals("_c2_c2_c1_Buffer_Eager_t0"))
			return handleTimer__c2_c2_c1_Buffer_Eager_t0();
		if (_timerID.equals("_c2_c1_Conn_Handler_t1"))
			return handleTimer__c2_c1_Conn_Handler_t1();
		if (_timerID.equals("_c2_c2_Publish_Handler_t3"))
			return handleTimer__c2_c2_Publish_Handler_t3();
		if (_timerID.equals("_c2_c2_Publish_Handler_t0"))
			return handleTimer__c2_c2_Publish_Handler_t0();
		if (_timerID.equals("_c2_c1_Conn_Handler_t0"))
			return handleTimer__c2_c1_Conn_Handler_t0();
		if (_timerID.equals("_c2_c3_c1_Timer_2_timer"))
			return handleTimer__c2_c3_c1_Timer_2_timer();
		if (_timerID.equals("_c0_SensorInterface2_t0"))
			return handleTimer__c0_SensorInterface2_t0();
			
		return 2;
	}
	
	/**
	 * Dispatches a block signal by name, whose suffix is the block ID set in fireInitial, for
	 * example PUB_OK_b011 goes to the publisher handler. An unrecognised signal returns 4, unlike
	 * the 2 a handler returns when its receive flag or state rejects the event.
	 */
	public int fire(Object _sender, Object receiverID, String _signalID, Object _data) {		
		if (_signalID.equals("SUBS_ERROR_b013"))
			return handleEvent_SUBS_ERROR_subscriber(_sender, receiverID, _data);
		if (_signalID.equals("CONN_LOST_b006"))
			return handleEvent_CONN_LOST_createCallback(_sender, receiverID, _data);
		if (_signalID.equals("RECONN_OK_b007"))
			return handleEvent_RECONN_OK_connHandler(_sender, receiverID, _data);
		if (_signalID.equals("SUBS_OK_b013"))
			return handleEvent_SUBS_OK_subscriber(_sender, receiverID, _data);
		if (_signalID.equals("RECONN_FAILED_b007"))
			return handleEvent_RECONN_FAILED_connHandler(_sender, receiverID, _data);
		if (_signalID.equals("PUB_ERROR_b011"))
			return handleEvent_PUB_ERROR_publisher(_sender, receiverID, _data);
		if (_signalID.equals("MSG_ARRIVED_b006"))
			return handleEvent_MSG_ARRIVED_createCallback(_sender, receiverID, _data);
		if (_signalID.equals("INIT_OK_b007"))
			return handleEvent_INIT_OK_connHandler(_sender, receiverID, _data);
		if (_signalID.equals("INIT_FAILED_b007"))
			return handleEvent_INIT_FAILED_connHandler(_sender, receiverID, _data);
		if (_signalID.equals("SIGNALLOW_b003"))
			return handleEvent_SIGNALLOW_outPin(_sender, receiverID, _data);
		if (_signalID.equals("SIGNALHIGH_b003"))
			return handleEvent_SIGNALHIGH_outPin(_sender, receiverID, _data);
		if (_signalID.equals("SIGNALHIGH_b002"))
			return handleEvent_SIGNALHIGH_inPin(_sender, receiverID, _data);
		if (_signalID.equals("SIGNALLOW_b002"))
			return handleEvent_SIGNALLOW_inPin(_sender, receiverID, _data);
		if (_signalID.equals("PUB_OK_b011"))
			return handleEvent_PUB_OK_publisher(_sender, receiverID, _data);
		
		return 4;
	}
	
	/**
	 * Retry of a message held while disconnected, using the same decision applied after each
	 * buffer read: a stale message is dropped and the next pulled via the t3 break; with a
	 * connection it is published via the t0 break; otherwise a QoS-droppable message is dropped,
	 * and any other waits another 5000. Example: if the broker returns 12000 after the first wait
	 * began, the runs at 5000 and 10000 wait again and the run at 15000 publishes, provided the
	 * message is still fresh.
	 */
	private int handleTimer__c2_c2_Publish_Handler_t2() {
		publishPolicy.msg = _c2_c2_Publish_Handler_t2_data;
		if (publishPolicy.discardDueToFreshness()) {
			publishPolicy.getNext();
			scheduler.startBreak(_c2_c2_Publish_Handler_t3);
			return 1;
		}
		if (publishPolicy.isConnected()) {
			_c2_c2_Publish_Handler_t0_data = publishPolicy.addClient();
			scheduler.startBreak(_c2_c2_Publish_Handler_t0);
			return 1;
		}
		if (publishPolicy.discardDueToQos()) {
			publishPolicy.getNext();
			scheduler.startBreak(_c2_c2_Publish_Handler_t3);
			return 1;
		}
		/* not connected: retry the message later */
		publishPolicy.toWait();
		// The message is stored again in the timer's data field, which is where the next run of
		// this handler reads it from.
		_c2_c2_Publish_Handler_t2_data = publishPolicy.msg;
		scheduler.startOrRestartTimer(_c2_c2_Publish_Handler_t2);
		return 1;
	}
	
	/**
	 * Starts a subscription with the parameters installed on INIT_OK and enables both subscriber
	 * outcome flags, which INIT_OK or RECONN_OK cleared before scheduling this break.
	 */
	private int handleTimer__c2_c3_Subscribe_Handler_t0() {
		subscriber.subscribe(subscribeHandler.p);
		subscriber_SUBS_ERROR_r1 = true;
		subscriber_SUBS_OK_r0 = true;
		subscriberState = SubscriberState.ACTIVE;
		return 1;
	}
	
	/**
	 * Runs once after the first message entered an empty buffer; if bufferEagerStmState is no
	 * longer FIRSTITEMADDED, for example reset to READY by INIT_OK, it returns 2. The message
	 * taken out goes through the freshness, connection and QoS decision, and in all four outcomes
	 * the buffer becomes ACTIVE, so later sensor messages are only added and are fetched when
	 * PUB_OK or the t3 break asks for the next one.
	 */
	private int handleTimer__c2_c2_c1_Buffer_Eager_t0() {
		if (bufferEagerStmState == BufferEagerStmState.FIRSTITEMADDED) {
			bufferEager.getFromBuffer();
			bufferEagerStmState = BufferEagerStmState.ACTIVE;
			publishPolicy.msg = bufferEager.out;
					
			if (publishPolicy.discardDueToFreshness()) {
				publishPolicy.getNext();
				scheduler.startBreak(_c2_c2_Publish_Handler_t3);
				bufferEagerState = BufferEagerState.ACTIVE;
				return 1;
			}
			if (publishPolicy.isConnected()) {
				_c2_c2_Publish_Handler_t0_data = publishPolicy.addClient();
				scheduler.startBreak(_c2_c2_Publish_Handler_t0);
				bufferEagerState = BufferEagerState.ACTIVE;
				return 1;
			}
			if (publishPolicy.discardDueToQos()) {
				publishPolicy.getNext();
				scheduler.startBreak(_c2_c2_Publish_Handler_t3);
				bufferEagerState = BufferEagerState.ACTIVE;
				return 1;
			}
			publishPolicy.toWait();
			_c2_c2_Publish_Handler_t2_data = publishPolicy.msg;
			scheduler.startOrRestartTimer(_c2_c2_Publish_Handler_t2);
			bufferEagerState = BufferEagerState.ACTIVE;
			return 1;
		} else
			return 2;
	}
	
	/**
	 * Initial-connect retry: calls connect again and re-enables both INIT flags, since INIT_FAILED
	 * cleared its own flag before starting this timer.
	 */
	private int handleTimer__c2_c1_Conn_Handler_t1() {
		connHandler.connect();
		connHandler_INIT_OK_r0 = true;
		connHandler_INIT_FAILED_r1 = true;
		return 1;
	}
	
	/**
	 * Fetches the next buffered message after one was discarded. An empty buffer returns both
	 * buffer states to READY, so the next sensor message restarts sending through the Buffer_Eager
	 * break; otherwise the same decision as the retry timer applies, and a discard here schedules
	 * this break again, draining stale messages one per run.
	 */
	private int handleTimer__c2_c2_Publish_Handler_t3() {
		if (bufferEager.isEmpty()) {
			bufferEagerStmState = BufferEagerStmState.READY;
			bufferEagerState = BufferEagerState.READY;
			return 1;
		} else {
			
			bufferEager.getFromBuffer();
			publishPolicy.msg = bufferEager.out;

			if (publishPolicy.discardDueToFreshness()) {
				publishPolicy.getNext();
				scheduler.startBreak(_c2_c2_Publish_Handler_t3);
				return 1;
			}
			if (publishPolicy.isConnected()) {
				_c2_c2_Publish_Handler_t0_data = publishPolicy.addClient();
				scheduler.startBreak(_c2_c2_Publish_Handler_t0);
				return 1;
			}
			if (publishPolicy.discardDueToQos()) {
				publishPolicy.getNext();
				scheduler.startBreak(_c2_c2_Publish_Handler_t3);
				return 1;
			}
			publishPolicy.toWait();
			_c2_c2_Publish_Handler_t2_data = publishPolicy.msg;
			scheduler.startOrRestartTimer(_c2_c2_Publish_Handler_t2);
			return 1;
		}
	}
	
	/**
	 * Publishes the parameters built by addClient and enables PUB_OK and PUB_ERROR; whichever
	 * outcome arrives first clears both.
	 */
	private int handleTimer__c2_c2_Publish_Handler_t0() {
		publisher.publish(_c2_c2_Publish_Handler_t0_data);
		publisher_PUB_OK_r0 = true;
		publisher_PUB_ERROR_r1 = true;
		publisherState = PublisherState.ACTIVE;
		return 1;
	}
	
	/**
	 * Reconnect attempt started by RECONN_FAILED; re-enables both RECONN flags for its outcome.
	 */
	private int handleTimer__c2_c1_Conn_Handler_t0() {
		connHandler.reconnect();
		connHandler_RECONN_FAILED_r3 = true;
		connHandler_RECONN_OK_r2 = true;
		return 1;
	}
	
	/**
	 * Subscription retry after SUBS_ERROR: subscribes again, marks the retry timer idle and
	 * re-enables the subscriber outcome flags.
	 */
	private int handleTimer__c2_c3_c1_Timer_2_timer() {
		subscriber.subscribe(subscribeHandler.p);
		subscriber_SUBS_ERROR_r1 = true;
		subscriber_SUBS_OK_r0 = true;
		timer2State = Timer2State._IDLE;
		subscriberState = SubscriberState.ACTIVE;
		return 1;
	}
	
	/**
	 * Fires 1000 after fireInitial opened only the input pin and puts both pins and the sensor
	 * interface to _IDLE; the pin receive flags are left as they are.
	 */
	private int handleTimer__c0_SensorInterface2_t0() {
		inPinState = RPiGPIODigitalInState._IDLE;
		outPinState = RPiGPIODigitalInState._IDLE;
		sensorInterfaceState = SensorInterface2State._IDLE;
		return 1;
	}
	
	/**
	 * The retry delay comes from subscribeHandler.getDuration() and is stored in timer2.duration
	 * before the timer starts; both subscriber flags are disabled so a late SUBS_OK from the
	 * failed attempt is discarded.
	 */
	private int handleEvent_SUBS_ERROR_subscriber(Object _sender, Object receiverID, Object _data) {
		if (subscriber_SUBS_ERROR_r1) {
			/* retry the subscription after a delay */
			timer2.duration = subscribeHandler.getDuration();
			scheduler.startOrRestartTimer(_c2_c3_c1_Timer_2_timer, timer2.duration);
			subscriber_SUBS_ERROR_r1 = false;
			scheduler.flushEventQueue(this.sessionID, "SUBS_ERROR_b013");
			subscriber_SUBS_OK_r0 = false;
			scheduler.flushEventQueue(this.sessionID, "SUBS_OK_b013");
			timer2State = Timer2State.ACTIVE;
			subscriberState = SubscriberState._IDLE;
			return 1;
		} else
			return 2;
	}
	
	/**
	 * A lost connection triggers reconnect only once connHandler is ACTIVE; while INITIALIZING the
	 * signal is consumed without action, as the initial connect retries through INIT_FAILED. The
	 * CONN_LOST flag is never cleared in this class, so each loss is handled.
	 */
	private int handleEvent_CONN_LOST_createCallback(Object _sender, Object receiverID, Object _data) {
		if (createCallback_CONN_LOST_r0) {
			if (connHandlerState == ConnHandlerState.ACTIVE) {
				connHandler.reconnect();
				connHandler_RECONN_FAILED_r3 = true;
				connHandler_RECONN_OK_r2 = true;
				return 1;
			} else if (connHandlerState == ConnHandlerState.INITIALIZING) {
				return 1;
			} else
				return 2;
		} else
			return 2;
	}
	
	/**
	 * After a reconnect with topics configured, the subscription is rebuilt whatever the
	 * subscriber was doing: it is stopped, any pending subscription retry cancelled and the
	 * subscribe break scheduled. The inner branches differ only in the state they reset: an ACTIVE
	 * subscriber goes to _IDLE, a running retry timer goes to _IDLE. Without topics only the
	 * RECONN_OK flag is cleared.
	 */
	private int handleEvent_RECONN_OK_connHandler(Object _sender, Object receiverID, Object _data) {
		if (connHandler_RECONN_OK_r2) {
			if (subscribeHandler.containTopic()) {
				if (timer2State == Timer2State._IDLE) {
					if (subscriberState == SubscriberState.ACTIVE) {
						subscriber.stop();
						scheduler.stopTimer(_c2_c3_c1_Timer_2_timer);
						scheduler.startBreak(_c2_c3_Subscribe_Handler_t0);
						connHandler_RECONN_OK_r2 = false;
						subscriber_SUBS_ERROR_r1 = false;
						scheduler.flushEventQueue(this.sessionID, "SUBS_ERROR_b013");
						subscriber_SUBS_OK_r0 = false;
						scheduler.flushEventQueue(this.sessionID, "SUBS_OK_b013");
						subscriberState = SubscriberState._IDLE;
						return 1;
					} else if (subscriberState == SubscriberState._IDLE) {
						subscriber.stop();
						scheduler.stopTimer(_c2_c3_c1_Timer_2_timer);
						scheduler.startBreak(_c2_c3_Subscribe_Handler_t0);
						connHandler_RECONN_OK_r2 = false;
						subscriber_SUBS_ERROR_r1 = false;
						scheduler.flushEventQueue(this.sessionID, "SUBS_ERROR_b013");
						subscriber_SUBS_OK_r0 = false;
						scheduler.flushEventQueue(this.sessionID, "SUBS_OK_b013");
						return 1;
					} else
						return 2;
				} else if (timer2State == Timer2State.ACTIVE) {
					subscriber.stop();
					scheduler.stopTimer(_c2_c3_c1_Timer_2_timer);
					scheduler.startBreak(_c2_c3_Subscribe_Handler_t0);
					connHandler_RECONN_OK_r2 = false;
					subscriber_SUBS_ERROR_r1 = false;
					scheduler.flushEventQueue(this.sessionID, "SUBS_ERROR_b013");
					subscriber_SUBS_OK_r0 = false;
					scheduler.flushEventQueue(this.sessionID, "SUBS_OK_b013");
					timer2State = Timer2State._IDLE;
					return 1;
				} else
					return 2;
			} else {
				connHandler_RECONN_OK_r2 = false;
				return 1;
			}
		} else
			return 2;
	}
	
	/**
	 * Successful subscription: both outcome flags go off and the subscriber returns to _IDLE until
	 * INIT_OK or RECONN_OK starts a new one.
	 */
	private int handleEvent_SUBS_OK_subscriber(Object _sender, Object receiverID, Object _data) {
		if (subscriber_SUBS_OK_r0) {
			subscriber_SUBS_ERROR_r1 = false;
			scheduler.flushEventQueue(this.sessionID, "SUBS_ERROR_b013");
			subscriber_SUBS_OK_r0 = false;
			scheduler.flushEventQueue(this.sessionID, "SUBS_OK_b013");
			subscriberState = SubscriberState._IDLE;
			return 1;
		} else
			return 2;
	}
	
	/**
	 * Only RECONN_FAILED is disabled here; RECONN_OK stays enabled, and both are re-enabled when
	 * the retry timer fires.
	 */
	private int handleEvent_RECONN_FAILED_connHandler(Object _sender, Object receiverID, Object _data) {
		if (connHandler_RECONN_FAILED_r3) {
			/* wait before the next reconnect attempt */
			scheduler.startOrRestartTimer(_c2_c1_Conn_Handler_t0, connHandler.getWaitingDuration());
			connHandler_RECONN_FAILED_r3 = false;
			return 1;
		} else
			return 2;
	}
	
	/**
	 * A failed publish re-judges the message: a stale or QoS-droppable one is dropped and the next
	 * buffered one fetched via the t3 break; any other is republished through the t0 break without
	 * a connection check. In every outcome both publisher flags are cleared, their queues flushed
	 * and the publisher set _IDLE.
	 */
	private int handleEvent_PUB_ERROR_publisher(Object _sender, Object receiverID, Object _data) {
		if (publisher_PUB_ERROR_r1) {
			// The publisher's error signal carries the failed message as its data.
			publishPolicy.msg = (MQTTMessage) _data;
					
			if (publishPolicy.discardDueToFreshness()) {
				publishPolicy.getNext();
				scheduler.startBreak(_c2_c2_Publish_Handler_t3);
				publisher_PUB_OK_r0 = false;
				scheduler.flushEventQueue(this.sessionID, "PUB_OK_b011");
				publisher_PUB_ERROR_r1 = false;
				scheduler.flushEventQueue(this.sessionID, "PUB_ERROR_b011");
				publisherState = PublisherState._IDLE;
				return 1;
			} else if (publishPolicy.discardDueToQos()) {
				publishPolicy.getNext();
				scheduler.startBreak(_c2_c2_Publish_Handler_t3);
				publisher_PUB_OK_r0 = false;
				scheduler.flushEventQueue(this.sessionID, "PUB_OK_b011");
				publisher_PUB_ERROR_r1 = false;
				scheduler.flushEventQueue(this.sessionID, "PUB_ERROR_b011");
				publisherState = PublisherState._IDLE;
				return 1;
			} else {
				/* publish the message again */
				_c2_c2_Publish_Handler_t0_data = publishPolicy.addClient();
				scheduler.startBreak(_c2_c2_Publish_Handler_t0);
				publisher_PUB_OK_r0 = false;
				scheduler.flushEventQueue(this.sessionID, "PUB_OK_b011");
				publisher_PUB_ERROR_r1 = false;
				scheduler.flushEventQueue(this.sessionID, "PUB_ERROR_b011");
				publisherState = PublisherState._IDLE;
				return 1;
			}
		} else
			return 2;
	}
	
	/**
	 * Incoming MQTT messages are consumed without further action while robustMqtt is INITIALIZING
	 * or ACTIVE; only _IDLE returns 2.
	 */
	private int handleEvent_MSG_ARRIVED_createCallback(Object _sender, Object receiverID, Object _data) {
		if (createCallback_MSG_ARRIVED_r2) {
			if (robustMqttState == RobustMqttState.INITIALIZING) {
				return 1;
			} else if (robustMqttState == RobustMqttState.ACTIVE) {
				return 1;
			} else
				return 2;
		} else
			return 2;
	}
	
	/**
	 * First successful connect (connHandler INITIALIZING): stores the client, clears the buffer,
	 * installs the publish and subscribe parameters and moves the MQTT blocks to ACTIVE, which
	 * lets the SIGNALLOW handlers start buffering messages. A further INIT_OK while ACTIVE only
	 * disables the flag.
	 */
	private int handleEvent_INIT_OK_connHandler(Object _sender, Object receiverID, Object _data) {
		if (connHandler_INIT_OK_r0) {
			if (connHandlerState == ConnHandlerState.ACTIVE) {
				connHandler_INIT_OK_r0 = false;
				return 1;
			} else if (connHandlerState == ConnHandlerState.INITIALIZING) {
				
				// The connected MqttClient arrives as the INIT_OK data.
				robustMqtt.client = (MqttClient) _data;
				
				PublishPolicy.Parameters param = robustMqtt.getPublishParam();
				
				// Emptying the buffer and resetting both buffer states to READY means the first
				// sensor message after connecting starts the Buffer_Eager break.
				bufferEager.emptyBuffer();
				bufferEagerStmState = BufferEagerStmState.READY;
				publishPolicy.p = param;
				
				subscribeHandler.p = robustMqtt.getSubscribeParam();
				// With topics, any current subscription is stopped and a new one started through
				// the subscribe break; in both inner branches the join flags only decide whether
				// e16 is set, and the state changes are the same.
				if (subscribeHandler.containTopic()) {
					
					subscriber.stop();
					// Example: with both pins open fireInitial set e14 and e15, so this branch
					// clears all three; if the input pin failed, e14 is false and e16 is set
					// instead.
					if (j__SensorUnit_e14 && j__SensorUnit_e15) {
						j__SensorUnit_e14 = false;
						j__SensorUnit_e15 = false;
						j__SensorUnit_e16 = false;
										
						scheduler.stopTimer(_c2_c3_c1_Timer_2_timer);
						scheduler.startBreak(_c2_c3_Subscribe_Handler_t0);
						connHandler_INIT_OK_r0 = false;
						subscriber_SUBS_ERROR_r1 = false;
						scheduler.flushEventQueue(this.sessionID, "SUBS_ERROR_b013");
						subscriber_SUBS_OK_r0 = false;
						scheduler.flushEventQueue(this.sessionID, "SUBS_OK_b013");
						bufferEagerState = BufferEagerState.READY;
						robustMqttState = RobustMqttState.ACTIVE;
						connHandlerState = ConnHandlerState.ACTIVE;
						subscribeHandlerState = SubscribeHandlerState.ACTIVE;
						publishHandlerState = PublishHandlerState.ACTIVE;
						publishPolicyState = PublishPolicyState.ACTIVE;
						return 1;
					} else {
						j__SensorUnit_e16 = true;
										
						scheduler.stopTimer(_c2_c3_c1_Timer_2_timer);
						scheduler.startBreak(_c2_c3_Subscribe_Handler_t0);
						connHandler_INIT_OK_r0 = false;
						subscriber_SUBS_ERROR_r1 = false;
						scheduler.flushEventQueue(this.sessionID, "SUBS_ERROR_b013");
						subscriber_SUBS_OK_r0 = false;
						scheduler.flushEventQueue(this.sessionID, "SUBS_OK_b013");
						bufferEagerState = BufferEagerState.READY;
						robustMqttState = RobustMqttState.ACTIVE;
						connHandlerState = ConnHandlerState.ACTIVE;
						subscribeHandlerState = SubscribeHandlerState.ACTIVE;
						publishHandlerState = PublishHandlerState.ACTIVE;
						publishPolicyState = PublishPolicyState.ACTIVE;
						return 1;
					}
				} else {
					if (j__SensorUnit_e14 && j__SensorUnit_e15) {
						j__SensorUnit_e14 = false;
						j__SensorUnit_e15 = false;
						j__SensorUnit_e16 = false;
										
						connHandler_INIT_OK_r0 = false;
						bufferEagerState = BufferEagerState.READY;
						robustMqttState = RobustMqttState.ACTIVE;
						connHandlerState = ConnHandlerState.ACTIVE;
						subscribeHandlerState = SubscribeHandlerState.ACTIVE;
						publishHandlerState = PublishHandlerState.ACTIVE;
						publishPolicyState = PublishPolicyState.ACTIVE;
						return 1;
					} else {
						j__SensorUnit_e16 = true;
										
						connHandler_INIT_OK_r0 = false;
						bufferEagerState = BufferEagerState.READY;
						robustMqttState = RobustMqttState.ACTIVE;
						connHandlerState = ConnHandlerState.ACTIVE;
						subscribeHandlerState = SubscribeHandlerState.ACTIVE;
						publishHandlerState = PublishHandlerState.ACTIVE;
						publishPolicyState = PublishPolicyState.ACTIVE;
						return 1;
					}
				}
			} else
				return 2;
		} else
			return 2;
	}
	
	private int handleEvent_INIT_FAILED_connHandler(Object _sender, Object receiverID, Object _data) {
		if (connHandler_INIT_FAILED_r1) {
			/* wait before the next connect attempt */
			scheduler.startOrRestartTimer(_c2_c1_Conn_Handler_t1, connHandler.getWaitingDuration());
			connHandler_INIT_FAILED_r1 = false;
			return 1;
		} else
			return 2;
	}
	
	/**
	 * A finished movement at the output pin: motionOutEnd updates the tracking, and only when it
	 * reports motionEnded with a nonzero peopleTracked is an event logged and a message built and
	 * logged. This path does not check sensorInterfaceState. The message reaches the buffer only
	 * once robustMqtt is ACTIVE; before that the handler returns 1 after logging.
	 */
	private int handleEvent_SIGNALLOW_outPin(Object _sender, Object receiverID, Object _data) {
		if (outPin_SIGNALLOW_r1) {
			sensorInterface.motionOutEnd();
			if (sensorInterface.motionEnded) {
				if (sensorInterface.peopleTracked != 0) {
						
					int eventId = component.logNewEvent(sensorInterface.peopleTracked);
					MQTTMessage m = sensorController.createMessage(eventId);
					MQTTMessage loggedMessage = component.logNewMessage(m);
					
					if (robustMqttState == RobustMqttState.INITIALIZING) {
						return 1;
					} else if (robustMqttState == RobustMqttState.ACTIVE) {
								
						// Whether connected or not, the message goes to the buffer after
						// publishPolicy.buffer(); only a disconnected message that the QoS allows
						// to drop is discarded. In READY the message is added and the Buffer_Eager
						// break scheduled to start sending; in ACTIVE or FIRSTITEMADDED it is only
						// added, or passed to publishHandler.overflow when hasRoom is false.
						publishPolicy.msg = loggedMessage;
						if (publishPolicy.isConnected()) {
							publishPolicy.buffer();
							if (bufferEagerState == BufferEagerState.READY) {
								// The item is handed over through the add field, which addToBuffer
								// and hasRoom read.
								bufferEager.add = publishPolicy.msg;
								bufferEager.addToBuffer();
								scheduler.startBreak(_c2_c2_c1_Buffer_Eager_t0);
								bufferEagerStmState = BufferEagerStmState.FIRSTITEMADDED;
								bufferEagerState = BufferEagerState.FIRSTITEMADDED;
								return 1;
							} else if (bufferEagerState == BufferEagerState.ACTIVE) {
								bufferEager.add = publishPolicy.msg;
								if (bufferEager.hasRoom()) {
									bufferEager.addToBuffer();
									return 1;
								} else {
									publishHandler.overflow(bufferEager.overflow);
									return 1;
								}
							} else if (bufferEagerState == BufferEagerState.FIRSTITEMADDED) {
								bufferEager.add = publishPolicy.msg;
								if (bufferEager.hasRoom()) {
									bufferEager.addToBuffer();
									return 1;
								} else {
									publishHandler.overflow(bufferEager.overflow);
									return 1;
								}
							} else
								return 2;
						} else if (publishPolicy.discardDueToQos()) {
							return 1;
						} else {
							publishPolicy.buffer();
							if (bufferEagerState == BufferEagerState.READY) {
								bufferEager.add = publishPolicy.msg;
								bufferEager.addToBuffer();
								scheduler.startBreak(_c2_c2_c1_Buffer_Eager_t0);
								bufferEagerStmState = BufferEagerStmState.FIRSTITEMADDED;
								bufferEagerState = BufferEagerState.FIRSTITEMADDED;
								return 1;
							} else if (bufferEagerState == BufferEagerState.ACTIVE) {
								bufferEager.add = publishPolicy.msg;
								if (bufferEager.hasRoom()) {
									bufferEager.addToBuffer();
									return 1;
								} else {
									publishHandler.overflow(bufferEager.overflow);
									return 1;
								}
							} else if (bufferEagerState == BufferEagerState.FIRSTITEMADDED) {
								bufferEager.add = publishPolicy.msg;
								if (bufferEager.hasRoom()) {
									bufferEager.addToBuffer();
									return 1;
								} else {
									publishHandler.overflow(bufferEager.overflow);
									return 1;
								}
							} else
								return 2;
						}
					} else
						return 2;
				} else {
					return 1;
				}
			} else {
				return 1;
			}
		} else
			return 2;
	}
	
	/**
	 * Start of a movement at the output pin; SIGNALLOW handles its end.
	 */
	private int handleEvent_SIGNALHIGH_outPin(Object _sender, Object receiverID, Object _data) {
		if (outPin_SIGNALHIGH_r0) {
			sensorInterface.motionOutStart();
			return 1;
		} else
			return 2;
	}
	
	/**
	 * Start of a movement at the input pin; SIGNALLOW handles its end.
	 */
	private int handleEvent_SIGNALHIGH_inPin(Object _sender, Object receiverID, Object _data) {
		if (inPin_SIGNALHIGH_r0) {
			sensorInterface.motionInStart();
			return 1;
		} else
			return 2;
	}
	
	/**
	 * Same flow as the output-pin SIGNALLOW handler, with one more gate: messages are logged only
	 * while sensorInterfaceState is ACTIVE, which only the both-pins branch of fireInitial sets.
	 * While INITIALIZING the signal is consumed without logging, and in _IDLE it returns 2.
	 */
	private int handleEvent_SIGNALLOW_inPin(Object _sender, Object receiverID, Object _data) {
		if (inPin_SIGNALLOW_r1) {
			sensorInterface.motionInEnd();
			if (sensorInterface.motionEnded) {
				if (sensorInterface.peopleTracked != 0) {
					if (sensorInterfaceState == SensorInterface2State.INITIALIZING) {
						return 1;
					} else if (sensorInterfaceState == SensorInterface2State.ACTIVE) {
								
						int eventId = component.logNewEvent(sensorInterface.peopleTracked);
						MQTTMessage m = sensorController.createMessage(eventId);
						MQTTMessage loggedMessage = component.logNewMessage(m);
						
						if (robustMqttState == RobustMqttState.INITIALIZING) {
							return 1;
						} else if (robustMqttState == RobustMqttState.ACTIVE) {
									
							publishPolicy.msg = loggedMessage;
							if (publishPolicy.isConnected()) {
								publishPolicy.buffer();
								if (bufferEagerState == BufferEagerState.READY) {
									bufferEager.add = publishPolicy.msg;
									bufferEager.addToBuffer();
									scheduler.startBreak(_c2_c2_c1_Buffer_Eager_t0);
									bufferEagerStmState = BufferEagerStmState.FIRSTITEMADDED;
									bufferEagerState = BufferEagerState.FIRSTITEMADDED;
									return 1;
								} else if (bufferEagerState == BufferEagerState.ACTIVE) {
									bufferEager.add = publishPolicy.msg;
									if (bufferEager.hasRoom()) {
										bufferEager.addToBuffer();
										return 1;
									} else {
										publishHandler.overflow(bufferEager.overflow);
										return 1;
									}
								} else if (bufferEagerState == BufferEagerState.FIRSTITEMADDED) {
									bufferEager.add = publishPolicy.msg;
									if (bufferEager.hasRoom()) {
										bufferEager.addToBuffer();
										return 1;
									} else {
										publishHandler.overflow(bufferEager.overflow);
										return 1;
									}
								} else
									return 2;
							} else if (publishPolicy.discardDueToQos()) {
								return 1;
							} else {
								publishPolicy.buffer();
								if (bufferEagerState == BufferEagerState.READY) {
									bufferEager.add = publishPolicy.msg;
									bufferEager.addToBuffer();
									scheduler.startBreak(_c2_c2_c1_Buffer_Eager_t0);
									bufferEagerStmState = BufferEagerStmState.FIRSTITEMADDED;
									bufferEagerState = BufferEagerState.FIRSTITEMADDED;
									return 1;
								} else if (bufferEagerState == BufferEagerState.ACTIVE) {
									bufferEager.add = publishPolicy.msg;
									if (bufferEager.hasRoom()) {
										bufferEager.addToBuffer();
										return 1;
									} else {
										publishHandler.overflow(bufferEager.overflow);
										return 1;
									}
								} else if (bufferEagerState == BufferEagerState.FIRSTITEMADDED) {
									bufferEager.add = publishPolicy.msg;
									if (bufferEager.hasRoom()) {
										bufferEager.addToBuffer();
										return 1;
									} else {
										publishHandler.overflow(bufferEager.overflow);
										return 1;
									}
								} else
									return 2;
							}
						} else
							return 2;
					} else
						return 2;
				} else {
					return 1;
				}
			} else {
				return 1;
			}
		} else
			return 2;
	}
	
	/**
	 * A successful publish either ends the drain or starts the next message. Empty buffer: both
	 * buffer states go to READY, so the next sensor message restarts sending through the
	 * Buffer_Eager break. Otherwise the next message goes through the freshness, connection and
	 * QoS decision. Example: with three messages queued behind the one being sent and the link up,
	 * the first three PUB_OK signals each schedule the next publish and the fourth finds the
	 * buffer empty.
	 */
	private int handleEvent_PUB_OK_publisher(Object _sender, Object receiverID, Object _data) {
		if (publisher_PUB_OK_r0) {
			if (bufferEager.isEmpty()) {
				bufferEagerStmState = BufferEagerStmState.READY;
				publisher_PUB_OK_r0 = false;
				scheduler.flushEventQueue(this.sessionID, "PUB_OK_b011");
				publisher_PUB_ERROR_r1 = false;
				scheduler.flushEventQueue(this.sessionID, "PUB_ERROR_b011");
				bufferEagerState = BufferEagerState.READY;
				publisherState = PublisherState._IDLE;
				return 1;
			} else {
				
				/* publish the next buffered message */
				bufferEager.getFromBuffer();
				publishPolicy.msg = bufferEager.out;
						
				if (publishPolicy.discardDueToFreshness()) {
					publishPolicy.getNext();
					scheduler.startBreak(_c2_c2_Publish_Handler_t3);
					publisher_PUB_OK_r0 = false;
					scheduler.flushEventQueue(this.sessionID, "PUB_OK_b011");
					publisher_PUB_ERROR_r1 = false;
					scheduler.flushEventQueue(this.sessionID, "PUB_ERROR_b011");
					publisherState = PublisherState._IDLE;
					return 1;
				} else if (publishPolicy.isConnected()) {
					_c2_c2_Publish_Handler_t0_data = publishPolicy.addClient();
					scheduler.startBreak(_c2_c2_Publish_Handler_t0);
					publisher_PUB_OK_r0 = false;
					scheduler.flushEventQueue(this.sessionID, "PUB_OK_b011");
					publisher_PUB_ERROR_r1 = false;
					scheduler.flushEventQueue(this.sessionID, "PUB_ERROR_b011");
					publisherState = PublisherState._IDLE;
					return 1;
				} else if (publishPolicy.discardDueToQos()) {
					publishPolicy.getNext();
					scheduler.startBreak(_c2_c2_Publish_Handler_t3);
					publisher_PUB_OK_r0 = false;
					scheduler.flushEventQueue(this.sessionID, "PUB_OK_b011");
					publisher_PUB_ERROR_r1 = false;
					scheduler.flushEventQueue(this.sessionID, "PUB_ERROR_b011");
					publisherState = PublisherState._IDLE;
					return 1;
				} else {
					publishPolicy.toWait();
					_c2_c2_Publish_Handler_t2_data = publishPolicy.msg;
					scheduler.startOrRestartTimer(_c2_c2_Publish_Handler_t2);
					publisher_PUB_OK_r0 = false;
					scheduler.flushEventQueue(this.sessionID, "PUB_OK_b011");
					publisher_PUB_ERROR_r1 = false;
					scheduler.flushEventQueue(this.sessionID, "PUB_ERROR_b011");
					publisherState = PublisherState._IDLE;
					return 1;
				}
			}
		} else
			return 2;
	}
	
	/**
	 * Returns null as the part name.
	 */
	public String getPartName() {
		return null;
	}
}
