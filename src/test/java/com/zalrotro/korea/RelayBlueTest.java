/*
 * Exercises the Bluetooth relay screen from both ends of one connection inside Robolectric. Each
 * test opens the screen with open and gets a connected socket in one of two ways: chooseAndConnect
 * picks the paired phone in the device dialog, or listeningSocket lets the screen's listening
 * socket accept. The test then alternates submit on this side with peerSends for the other phone.
 * Messages are newline-terminated UTF-8 lines: peerSends writes into the shadow socket's input
 * feeder and sent drains its output sink, so each call to sent returns only what was written since
 * the previous call. The connection reads on its own threads, so anything a peer message causes is
 * awaited with waitFor, which keeps idling the main looper, instead of with a single idle.
 */
package com.zalrotro.korea;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.activity.Exit_Activity;
import com.zalrotro.korea.activity.Ranking_Activity;
import com.zalrotro.korea.activity.RelayBlue_Activity;
import com.zalrotro.korea.bluetooth.DeviceListDialog;
import com.zalrotro.korea.korean.relayi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * RelayBlue_Activity, the two-player relay over Bluetooth of another version: no menu opens it, so each test launches
 * the app (the data copy) and then opens the screen directly with the Intent extra "version". Robolectric's Bluetooth
 * shadows stand for the radio and the other phone: the test writes the other phone's messages into the socket and
 * reads what this side sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h720dp")
public class RelayBlueTest {
	/**
	 * Address of the paired phone. open registers it as bonded and peerDevice names it "Peer", so
	 * its dialog row reads "Peer", a newline and this address.
	 */
	private static final String PEER = "00:11:22:AA:BB:CC";

	@Test
	public void choosesTheOtherPhoneAndTheTwoPlayWordsInTurn() throws Exception {
		// open(false) leaves the scan mode unset, so the screen first starts the discoverable
		// request. The result code handed back, 3600, is the visible time in seconds, the form in
		// which the system answers this request.
		RelayBlue_Activity relay = open(false);
		IntentForResult discoverable = AppRunner.nextStarted(relay, 2000);
		assertNotNull("the screen asks to make the phone visible", discoverable);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.intent.getAction());
		shadowOf(relay).receiveResult(discoverable.intent, 3600, null);

		// The phone that chose the device plays first, which is why chooseAndConnect waits for
		// this side's turn marker.
		BluetoothSocket peer = chooseAndConnect(relay);
		EditText input = relay.findViewById(R.id.et_settings_input_word);
		assertTrue("the phone that chose the other plays first", myTurn(relay));
		submit(relay, "기차");
		// Exactly one line was written for the word: the digits the screen puts in front of it,
		// followed by the word itself.
		assertEquals(Collections.singletonList("100011기차"), sent(peer));
		assertEquals(Collections.singletonList("기차"), rowWords(relay));
		assertEquals("", input.getText().toString());
		assertFalse(myTurn(relay));
		// Text set while the other phone plays does not stay in the field, so nothing can be typed
		// out of turn.
		input.setText("차고");
		assertEquals("no typing while the other phone plays", "", input.getText().toString());

		// The screen reads this line on its connection thread, hence waitFor instead of a plain
		// idle; the row count reaching 2 shows that the line arrived.
		peerSends(peer, "100047차고");
		waitFor("the other phone's word", () -> rowWords(relay).size() == 2);
		assertEquals("차고", rowWords(relay).get(1));
		assertFalse("shown on the other phone's side", isMine(relay, 1));
		// The other phone's one two-letter word gives it 20, in line with the 40 expected below
		// for this side's two two-letter words.
		assertEquals("20", text(relay, R.id.g_tv_score_other));
		assertTrue(myTurn(relay));
		assertEquals("its last letter is the next key", "고", input.getHint().toString());

		submit(relay, "고기");
		assertEquals(Collections.singletonList("100001고기"), sent(peer));
		// Five seconds of looper time pass before the score is read.
		AppRunner.idle(5000);
		assertEquals("two words of two letters", "40", text(relay, R.id.g_tv_score_my));

		peerSends(peer, "100009기도");
		// By now there are four rows: 기차, 차고, 고기 and 기도.
		waitFor("the other phone's second word", () -> rowWords(relay).size() == 4);
		assertEquals(R.drawable.n_img_common_life_01, outImage(relay));
		// With no word for 121 s, the turn's time runs out. The outs image moves from 01 to 02 and
		// the turn stays with this player.
		AppRunner.idle(121000);
		assertEquals("the turn's time ran out", R.drawable.n_img_common_life_02, outImage(relay));
		assertTrue(myTurn(relay));

		// The input button is clicked before Back here. The last test presses Back without it and
		// still gets the exit dialog.
		relay.findViewById(R.id.g_ib_input).performClick();
		relay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		relay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		IntentForResult exit = AppRunner.nextStarted(relay, 2000);
		assertNotNull("during a game Back asks through the exit dialog", exit);
		assertEquals(Exit_Activity.class.getName(), exit.intent.getComponent().getClassName());
		assertFalse(relay.isFinishing());
		// The exit dialog is opened for real so that its OK button sets the result. Robolectric
		// does not pass that result back, so receiveResult hands its code to the relay screen.
		Exit_Activity dialog = AppRunner.open(Exit_Activity.class, exit.intent);
		dialog.findViewById(R.id.ib_ok).performClick();
		shadowOf(relay).receiveResult(exit.intent, shadowOf(dialog).getResultCode(), null);
		// The sink holds only "^" because nothing else was sent after the word checked above.
		assertEquals("leaving tells the other phone", Collections.singletonList("^"), sent(peer));
		assertTrue(relay.isFinishing());
	}

	@Test
	public void aFailedConnectionKeepsListeningAndTheOtherPhoneConnectsAndPlaysFirst() throws Exception {
		// With the adapter already discoverable, the screen starts no request and shows the device
		// dialog straight away.
		RelayBlue_Activity relay = open(true);
		assertNull("already visible: nothing to ask", shadowOf(relay).getNextStartedActivityForResult());
		DeviceListDialog dialog = (DeviceListDialog) ShadowDialog.getLatestDialog();
		// Scanning starts discovery. A found device reaches the dialog as an ACTION_FOUND
		// broadcast and is listed after the bonded one.
		dialog.findViewById(R.id.btn_device_scan).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		BluetoothDevice far = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:DD:EE:FF");
		shadowOf(far).setName("Far");
		relay.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, far));
		AppRunner.idle(100);
		assertEquals(Arrays.asList("Peer\n" + PEER, "Far\n00:11:22:DD:EE:FF"), deviceRows(dialog));

		// Closing this device's socket before it is chosen is how the test makes the screen's
		// connection attempt to it fail.
		far.createRfcommSocketToServiceRecord(UUID.randomUUID()).close(); // out of reach
		chooseDevice(dialog, "Far\n00:11:22:DD:EE:FF");
		// A failed attempt only shows the toast: the screen stays open and its listening side
		// keeps accepting.
		waitFor("the failure is shown", () -> relay.getString(R.string.bt_connect_failed).equals(toastText()));
		assertFalse(relay.isFinishing());

		// deviceConnected makes the pending accept return as if the paired phone had connected. It
		// returns the socket for the phone's end.
		BluetoothSocket peer = shadowOf(listeningSocket(relay)).deviceConnected(peerDevice());
		waitFor("the game starts", () -> turnMarker(relay, R.id.g_iv_score_turn_other));
		// The phone that accepted the connection plays second.
		assertFalse("the phone that connected plays first", myTurn(relay));
		peerSends(peer, "100041장기");
		waitFor("the other phone's word", () -> rowWords(relay).size() == 1);
		assertTrue(myTurn(relay));
		assertEquals("기", ((EditText) relay.findViewById(R.id.et_settings_input_word)).getHint().toString());

		// "^" from the other phone ends the game: the screen finishes, and the toast puts the
		// phone's name before the finish text.
		peerSends(peer, "^");
		waitFor("the other phone left", relay::isFinishing);
		assertEquals("Peer" + relay.getString(R.string.relay_toast_multi_finish), toastText());
	}

	@Test
	public void refusedWordsCostOutsTheThirdLosesAndARematchStartsWithThisPlayer() throws Exception {
		RelayBlue_Activity relay = open(true);
		BluetoothSocket peer = chooseAndConnect(relay);
		// 수시 is a word of the extra list; its message differs from the main-list messages in its
		// first digit.
		submit(relay, "수시");
		assertEquals("a word of the extra list", Collections.singletonList("300002수시"), sent(peer));
		peerSends(peer, "100028시장");
		waitFor("rows", () -> rowWords(relay).size() == 2);
		submit(relay, "장자");
		assertEquals(Collections.singletonList("100043장자"), sent(peer));
		peerSends(peer, "100039자수");
		waitFor("rows", () -> rowWords(relay).size() == 4);
		// The fourth row is the other phone's 자수, whose last letter 수 makes the already played 수시
		// a candidate for the next step.
		AppRunner.idle(5000);

		// The duplicate check refuses 수시 with its toast and without an out.
		submit(relay, "수시");
		assertEquals(relay.getString(R.string.relay_toast_duplicate), toastText());
		assertEquals("a word already played is refused without an out", R.drawable.n_img_common_life_01,
				outImage(relay));
		int toasts = ShadowToast.shownToastCount();
		// An entry of only a space shows no toast and costs no out.
		submit(relay, " ");
		assertEquals("an empty entry does nothing", toasts, ShadowToast.shownToastCount());
		assertEquals(R.drawable.n_img_common_life_01, outImage(relay));

		// Each word refused here costs an out, taking the image from 01 to 02 to 03. Neither word
		// reaches the list or the other phone.
		submit(relay, "수리수리");
		assertEquals(relay.getString(R.string.relay_toast_wrong), toastText());
		assertEquals("a word not in the dictionary", R.drawable.n_img_common_life_02, outImage(relay));
		submit(relay, "도구");
		assertEquals("a word that does not follow the key", R.drawable.n_img_common_life_03, outImage(relay));
		assertEquals(4, rowWords(relay).size());
		assertEquals(Collections.emptyList(), sent(peer));

		// The third out ends the game. The other phone gets "!" followed by the player's name, and
		// the ranking opens with this side's score of 40.
		submit(relay, "수수");
		assertEquals("the third out tells the other phone", Collections.singletonList("!Marino"), sent(peer));
		IntentForResult ranking = AppRunner.nextStarted(relay, 1000);
		assertEquals(Ranking_Activity.class.getName(), ranking.intent.getComponent().getClassName());
		// The game result and the score reach the ranking as Intent extras, the score as a string.
		assertEquals(3, ranking.intent.getIntExtra("extras_game_result", -1));
		assertEquals("40", ranking.intent.getStringExtra("extras_game_myscore"));

		Ranking_Activity popup = AppRunner.open(Ranking_Activity.class, ranking.intent);
		// Restart in the ranking asks for a rematch with "#". It clears the rows, the score and
		// the outs, and gives this player the first turn.
		popup.findViewById(R.id.ib_restart).performClick();
		shadowOf(relay).receiveResult(ranking.intent, shadowOf(popup).getResultCode(),
				shadowOf(popup).getResultIntent());
		assertEquals("a rematch is asked for", Collections.singletonList("#"), sent(peer));
		assertEquals(0, rowWords(relay).size());
		assertTrue("the one who asked plays first", myTurn(relay));
		assertEquals("0", text(relay, R.id.g_tv_score_my));
		assertEquals(R.drawable.n_img_common_life_01, outImage(relay));

		// Back with no word played yet leaves at once and sends "^", without the exit dialog seen
		// in the first test.
		relay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		relay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("Back before a word leaves the game", Collections.singletonList("^"), sent(peer));
		assertTrue(relay.isFinishing());
	}

	@Test
	public void theOtherPhonesLossRematchAndQuitEndOrRestartTheGame() throws Exception {
		RelayBlue_Activity relay = open(true);
		BluetoothSocket peer = chooseAndConnect(relay);
		// "!" from the other phone means it lost, so the ranking opens with this side's result of
		// 0.
		peerSends(peer, "!Bob");
		IntentForResult ranking = AppRunner.nextStarted(relay, 2000);
		assertNotNull("the other phone lost", ranking);
		assertEquals("this player won", 0, ranking.intent.getIntExtra("extras_game_result", -1));

		Ranking_Activity popup = AppRunner.open(Ranking_Activity.class, ranking.intent);
		// "#" arriving while the ranking is open closes it. Once its result is handed back, the
		// game restarts and the phone that asked plays first.
		peerSends(peer, "#");
		waitFor("the ranking closes", popup::isFinishing);
		shadowOf(relay).receiveResult(ranking.intent, shadowOf(popup).getResultCode(),
				shadowOf(popup).getResultIntent());
		assertEquals("Bob" + relay.getString(R.string.relay_toast_multi_restart), toastText());
		assertFalse(relay.isFinishing());
		assertFalse("the one who asked plays first", myTurn(relay));
		peerSends(peer, "100011기차");
		waitFor("the new game's first word", () -> rowWords(relay).size() == 1);
		assertTrue(myTurn(relay));

		peerSends(peer, "!Bob");
		ranking = AppRunner.nextStarted(relay, 2000);
		popup = AppRunner.open(Ranking_Activity.class, ranking.intent);
		// "@" arriving while the ranking is open closes it, and handing back its result finishes
		// this screen.
		peerSends(peer, "@");
		waitFor("the ranking closes", popup::isFinishing);
		shadowOf(relay).receiveResult(ranking.intent, shadowOf(popup).getResultCode(),
				shadowOf(popup).getResultIntent());
		assertEquals("Bob" + relay.getString(R.string.relay_toast_multi_finish), toastText());
		assertTrue("the other phone quit", relay.isFinishing());
	}

	@Test
	public void backWithTheKeyboardClosedAsksFirstAndLeavingFromTheRankingAsksNoRematch() throws Exception {
		RelayBlue_Activity relay = open(true);
		BluetoothSocket peer = chooseAndConnect(relay);
		submit(relay, "기차");
		peerSends(peer, "100047차고");
		waitFor("the other phone's word", () -> rowWords(relay).size() == 2);
		// Drains what was sent so far, so the check after the cancelled dialog sees only what Back
		// caused.
		sent(peer);
		relay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		relay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		IntentForResult exit = AppRunner.nextStarted(relay, 2000);
		assertEquals(Exit_Activity.class.getName(), exit.intent.getComponent().getClassName());
		assertFalse("the keyboard was never opened: Back still waits for the dialog", relay.isFinishing());
		// Cancelling the exit dialog keeps the game going and sends nothing.
		shadowOf(relay).receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
		assertFalse(relay.isFinishing());
		assertEquals(Collections.emptyList(), sent(peer));

		peerSends(peer, "!Bob");
		IntentForResult ranking = AppRunner.nextStarted(relay, 2000);
		// A ranking result with point_dialog set leaves the game: only "@" is sent, without the
		// "#" of a rematch.
		shadowOf(relay).receiveResult(ranking.intent, Activity.RESULT_OK, new Intent().putExtra("point_dialog", true));
		assertEquals("leaving sends the quit alone", Collections.singletonList("@"), sent(peer));
		assertTrue(relay.isFinishing());
	}

	// Helpers

	/** Launches the app, turns Bluetooth on with the other phone paired, and opens the screen. */
	private static RelayBlue_Activity open(boolean discoverable) {
		Activity home = AppRunner.launch();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// Bonding the paired phone puts it in the device dialog's list without any scan.
		shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(peerDevice())));
		if (discoverable) {
			shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		}
		// The "version" extra carries this run's SDK level.
		Intent intent = new Intent(AppContextHolder.getContext(), RelayBlue_Activity.class)
				.putExtra("version", Build.VERSION.SDK_INT);
		return AppRunner.open(RelayBlue_Activity.class, intent);
	}

	/**
	 * Each call looks the device up again by its address and sets its name, so dialog rows and
	 * toasts read "Peer".
	 */
	private static BluetoothDevice peerDevice() {
		BluetoothDevice peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PEER);
		shadowOf(peer).setName("Peer");
		return peer;
	}

	/** Chooses the other phone in the device dialog and waits for the game; returns the other phone's socket. */
	private static BluetoothSocket chooseAndConnect(RelayBlue_Activity relay) throws IOException {
		// The latest dialog is the device list that the screen opened.
		chooseDevice((DeviceListDialog) ShadowDialog.getLatestDialog(), "Peer\n" + PEER);
		// The test treats the socket created here for the same device as the one the screen
		// connected with, whatever its UUID.
		BluetoothSocket socket = peerDevice().createRfcommSocketToServiceRecord(UUID.randomUUID());
		waitFor("the game starts", () -> turnMarker(relay, R.id.g_iv_score_turn_my));
		return socket;
	}

	/**
	 * The list items are the row strings: name and address joined by a newline.
	 */
	private static List<String> deviceRows(DeviceListDialog dialog) {
		ListAdapter adapter = ((ListView) dialog.findViewById(R.id.lv_device_list)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add((String) adapter.getItem(i));
		}
		return rows;
	}

	private static void chooseDevice(DeviceListDialog dialog, String row) {
		ListView list = dialog.findViewById(R.id.lv_device_list);
		int position = deviceRows(dialog).indexOf(row);
		// A freshly built row view is passed so that the list's item click listener runs for that
		// position, with the position also given as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The server socket the screen listens on (the other phone connects to it). */
	private static BluetoothServerSocket listeningSocket(RelayBlue_Activity relay) throws Exception {
		// Follows three private fields in a chain: the screen's connection, its accept thread,
		// then the server socket. Renaming any of them breaks this helper.
		Object connection = field(relay, "m_cBTConnection");
		Object acceptThread = field(connection, "acceptThread");
		return (BluetoothServerSocket) field(acceptThread, "serverSocket");
	}

	private static Object field(Object owner, String name) throws ReflectiveOperationException {
		// getDeclaredField searches only the owner's own class, not its superclasses.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static void peerSends(BluetoothSocket socket, String message) throws IOException {
		PipedOutputStream feeder = shadowOf(socket).getInputStreamFeeder();
		// The newline ends the message, and flush pushes it through to the piped reader.
		feeder.write((message + "\n").getBytes(UTF_8));
		feeder.flush();
	}

	/** The messages this side has sent to the other phone since the last call. */
	private static List<String> sent(BluetoothSocket socket) throws IOException {
		PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
		StringBuilder text = new StringBuilder();
		// Reads whatever the sink holds, in chunks, until nothing is left buffered. When nothing
		// was sent, the result is an empty list.
		while (sink.available() > 0) {
			byte[] bytes = new byte[sink.available()];
			int read = sink.read(bytes);
			text.append(new String(bytes, 0, read, UTF_8));
		}
		List<String> messages = new ArrayList<>();
		// Splitting on newlines and dropping empty pieces keeps a trailing newline from adding an
		// empty message. For example, "100011기차\n^\n" gives the two messages.
		for (String message : text.toString().split("\n")) {
			if (!message.isEmpty()) {
				messages.add(message);
			}
		}
		return messages;
	}

	/** Runs the main looper until the connection's threads have delivered what {@code condition} waits for. */
	private static void waitFor(String what, BooleanSupplier condition) {
		// The 5 s deadline is wall-clock time, because the connection threads run in real time.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Each round advances the main looper by 10 ms, then sleeps 5 ms so the other threads
			// can post their work.
			AppRunner.idle(10);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// Restores the interrupt flag instead of dropping it.
				Thread.currentThread().interrupt();
			}
		}
	}

	private static void submit(Activity relay, String word) {
		((EditText) relay.findViewById(R.id.et_settings_input_word)).setText(word);
		// Pressing the enter key submits whatever the field holds.
		relay.findViewById(R.id.g_ib_keyboard_key_enter).performClick();
	}

	private static boolean turnMarker(Activity relay, int id) {
		return relay.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static boolean myTurn(Activity relay) {
		boolean mine = turnMarker(relay, R.id.g_iv_score_turn_my);
		// Besides reading this side's marker, checks that exactly one of the two markers shows.
		assertEquals("one turn marker", !mine, turnMarker(relay, R.id.g_iv_score_turn_other));
		return mine;
	}

	private static String text(Activity relay, int id) {
		return ((TextView) relay.findViewById(id)).getText().toString();
	}

	private static int outImage(Activity relay) {
		ImageView outs = relay.findViewById(R.id.g_iv_keyboard_out_count);
		// Returns the resource id the drawable was made from: n_img_common_life_01 before any out,
		// then 02 and 03.
		return shadowOf(outs.getDrawable()).getCreatedFromResId();
	}

	private static String toastText() {
		// Null before any toast; otherwise the text of the app's custom toast view.
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast)).getText().toString();
	}

	private static View row(Activity relay, int position) {
		ListView list = relay.findViewById(R.id.g_lv_relay);
		// Builds a fresh view for the position from the adapter, so rows count whether or not they
		// are on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static boolean isMine(Activity relay, int position) {
		// insertitem1 shows on this player's rows; the other phone's word is in insertitem0.
		return row(relay, position).findViewById(R.id.insertitem1).getVisibility() == View.VISIBLE;
	}

	/** The words of the relay list, as its rows show them. */
	private static List<String> rowWords(Activity relay) {
		ListView list = relay.findViewById(R.id.g_lv_relay);
		List<String> words = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(relay, i);
			// The word is read from whichever side's text view the row shows, with padding
			// trimmed.
			TextView shown = isMine(relay, i) ? (TextView) row.findViewById(R.id.insertitem1)
					: (TextView) row.findViewById(R.id.insertitem0);
			words.add(shown.getText().toString().trim());
		}
		return words;
	}
}
