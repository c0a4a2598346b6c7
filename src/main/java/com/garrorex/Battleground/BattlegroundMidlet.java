/*
 * Runs the game as a MIDlet. startApp creates and shows the canvas, a single listener handles
 * commands from both the canvas and the registration form, and gameState and menuState swap the
 * canvas command set. Registration data lives in record 1 of the "RegInfo" record store as two
 * ints, challenge then response. isRegistered loads or creates that record on first use and keeps
 * the outcome in static fields, and challengeResponse checks a response and marks the app
 * registered.
 */
package com.garrorex.Battleground;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class BattlegroundMidlet extends MIDlet implements CommandListener {

    /**
     * Static so that quitApp and the state switches can be called without a reference; the
     * constructor sets instance and startApp sets canvas.
     */
    private static BattlegroundMidlet instance = null;
    private static BattlegroundCanvas canvas = null;

	static final Command scrollCommand =
		new Command("Scroll", Command.OK, 1);
	static final Command weaponCommand =
		new Command("Weapon", Command.BACK, 1);
	static final Command registerCommand =
		new Command("Register", Command.OK, 1);
	static final Command quitCommand =
		new Command("Quit", Command.EXIT, 1);

    private final Display display;

    public BattlegroundMidlet() {
        instance = this;
        display = Display.getDisplay(this);
    }

    public void pauseApp() {
	}

    public void destroyApp() {
	}

	public void destroyApp(boolean unconditional) { }

	public static void quitApp() {
        // "Destroy"
        instance.destroyApp(true);

        // Clean variables
        instance.notifyDestroyed();
        instance = null;
	}

	/**
	 * The canvas is created here, so gameState and menuState need startApp to have run first.
	 */
	protected void startApp() throws MIDletStateChangeException {
		canvas = new BattlegroundCanvas(this);
		canvas.setCommandListener(this);
		display.setCurrent(canvas);
		canvas.start();
	}

	public static void gameState() {
		canvas.removeCommand(registerCommand);
		canvas.removeCommand(quitCommand);
		canvas.addCommand(weaponCommand);
		canvas.addCommand(scrollCommand);
	}
	/**
	 * The Register command is added only while isRegistered is false, and the first call may open
	 * the record store.
	 */
	public static void menuState() {
		canvas.removeCommand(weaponCommand);
		canvas.removeCommand(scrollCommand);
		canvas.addCommand(quitCommand);
		if(!isRegistered()) {
			canvas.addCommand(registerCommand);
		}
	}

	/**
	 * Clearing the form and its Enter command lets registerScreen, which builds only when
	 * registerForm is null, build a fresh form next time.
	 */
	private void switchRegisterGame() {
		registerForm = null;
		enterCommand = null;
		System.gc();
		display.setCurrent(canvas);
		if(isRegistered()) {
			canvas.removeCommand(registerCommand);
			canvas.notifyRegistered();
		}
		canvas.setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == scrollCommand) {
			canvas.toggleScrollMode();
		} else if (c == weaponCommand) {
			canvas.changeWeapon();
		} else if (c == registerCommand) {
			registerScreen();
		} else if (c == quitCommand) {
			quitApp();
		} else if(c == enterCommand){
			String responseString = tf.getString();
			// An empty numeric field is treated as 0, so parseInt is not handed an empty string.
			if(responseString == null || responseString.length() == 0) {
				responseString = "0";
			}
			response = Integer.parseInt(responseString);
			// A match is saved to the store before returning to the game; a miss appends FAILED
			// and leaves the form up for another try.
			if(challengeResponse(response)){
				writeChallengeResponse(challenge, response);
				registerForm.append("Passed");
				switchRegisterGame();
			} else {
				registerForm.append("FAILED");
			}
		} else if(c == exitCommand){
			switchRegisterGame();
		}
	}

	private static Form registerForm = null;
	private static TextField tf = null;
	private static Command enterCommand;
	private static Command exitCommand;
	/**
	 * These are the values of registerState; once it is REGISTERED or RECORDSTORE_PROBLEM,
	 * isRegistered answers without opening the store.
	 */
	private static final int JUST_STARTED = 0;
	private static final int REGISTERED = 1;
	private static final int NOT_REGISTERED = 2;
	private static final int RECORDSTORE_PROBLEM = 3;

	public void registerScreen() {
		if(registerForm == null){
			registerForm = new Form("Register");

			registerForm.append(
				"Go to: http://battleground.example/register to get a response."
			);

			registerForm.append("Challenge:");
			registerForm.append(challenge+"");

			tf = new TextField("Response", null, 15, TextField.NUMERIC);
			registerForm.append(tf);

			enterCommand=new Command("Enter",Command.OK,1);
			registerForm.addCommand(enterCommand);

			exitCommand = new Command("Exit", Command.BACK, 1);
			registerForm.addCommand(exitCommand);

			display.setCurrent(registerForm);

			registerForm.setCommandListener(this);
		}
	}

	private static int registerState = JUST_STARTED;
	private static int challenge;
	private static int response;
	/**
	 * Overwrites record 1 with challenge then response as big-endian ints. An IOException is
	 * rethrown as RecordStoreException so the outer catch handles both, and that catch drops the
	 * failure without changing registerState.
	 */
	public static void writeChallengeResponse(int challenge, int response){
		try{
			myStore = RecordStore.openRecordStore("RegInfo", true);
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeInt(challenge);
				int newResponse = 0;
				dos.writeInt(response);

				byte[] b = baos.toByteArray();
				dos.close();

				myStore.setRecord(1, b, 0, b.length);
				myStore.closeRecordStore();
				myStore = null;

			}catch (IOException ioe){
				throw new RecordStoreException();
			}
		}catch (RecordStoreException e){}
	}

	private static RecordStore myStore;

	/**
	 * While registerState is JUST_STARTED, each call opens the store. An empty store gets a new
	 * record with a random challenge and response 0, and the call returns false with the state
	 * unchanged, so the next call reads that record. Otherwise record 1 is read and passed to
	 * challengeResponse, which sets REGISTERED on a match.
	 */
	public static boolean isRegistered(){
		if(registerState == RECORDSTORE_PROBLEM){
			// if we had a problem, assume you're not registered
			return false;
		}

		if(registerState == JUST_STARTED){
			try{
				myStore = RecordStore.openRecordStore("RegInfo", true);
				if(myStore.getNumRecords() == 0){
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(baos);
					try {
						Random r = new Random();
						// Keeps the challenge in 0..99999.
						int newChallenge = Math.abs(r.nextInt())%100000;
						r = null;
						dos.writeInt(newChallenge);
						
						int newResponse = 0;
						dos.writeInt(newResponse);

						byte[] b = baos.toByteArray();
						dos.close();

						myStore.addRecord(b, 0, b.length);
						myStore.closeRecordStore();
						myStore = null;

						return false;
					}catch (IOException ioe){
						throw new RecordStoreException();
					}
				}else{
					try {
						// Assume there's 1 Record, should check...
						byte[] data = myStore.getRecord(1);
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
						DataInputStream dis = new DataInputStream(bais);
						challenge = Math.abs(dis.readInt())%100000;
						response = Math.abs(dis.readInt());
						dis.close();
					}catch(IOException ioe){
						throw new RecordStoreException();
					}
				}
			}catch(RecordStoreException e){
				// The failure is remembered, so every later call returns false without touching
				// the store.
				registerState = RECORDSTORE_PROBLEM;
				if(myStore != null){
					try {
						myStore.closeRecordStore();
					}catch(RecordStoreException e1){}
				}
				myStore = null;
				return false;
			}
			boolean respOK = challengeResponse(response);
			return respOK;
		} else if(registerState == REGISTERED) {
			return true;
		} else if(registerState == NOT_REGISTERED) {
			return false;
		}

		// should never get here
		return false;
	}

	/**
	 * The expected response is (challenge * 13) % 971; for example, challenge 100 gives 1300 % 971
	 * = 329. The argument is stored in response even when it does not match.
	 */
	public static boolean challengeResponse(int resp){
		response = resp;
		int step1 = challenge*13;
		int step2 = step1%971;
		if(response == step2){
			registerState = REGISTERED;
			return true;
		}else{
			return false;
		}
	}
}
