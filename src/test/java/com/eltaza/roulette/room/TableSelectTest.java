/*
 * Robolectric tests of the table list and its player-photo download. A TestServer answers the
 * app's HTTP form posts and picture requests. servePlayerList mimics the player list service on
 * port 10003 with a background thread that logs each port it is asked for. The first test loads
 * the list, switches to photo mode and back, and checks which ports and picture URLs were
 * requested. The other two drive TableSelectData and PlayerFaceImageDownloadManager directly,
 * including an id added from inside the end callback.
 */
package com.eltaza.roulette.room;

import static com.eltaza.roulette.TestServer.waitFor;
import static com.eltaza.roulette.TestServer.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaza.roulette.R;
import com.eltaza.roulette.TestServer;
import com.eltaza.roulette.common.PlayerFaceImageDownloadManager;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TableSelectTest {

	private TestServer server;
	private ServerSocket playerList;
	private final List<String> requestedPorts = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Loading with initialize set to true runs TableSelectActivity's static initialisers now,
		// before the test server is created.
		Class.forName(TableSelectActivity.class.getName(), true, getClass().getClassLoader());
		server = new TestServer();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A zero-filled TYPE_INT_RGB image is black, so every picture request gets the same 50x50
		// black PNG.
		ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", png);
		server.picture = png.toByteArray();
	}

	@After
	public void tearDown() throws Exception {
		// Both servers are closed so that port 10003 and the test server's resources are free for
		// the next test.
		server.close();
		if (playerList != null) {
			playerList.close();
		}
	}

	/** Serves the player list on port 10003: each table port read gets the ids. */
	private void servePlayerList(String... ids) throws Exception {
		// The port is fixed, so binding fails if an earlier socket on 10003 is still open.
		playerList = new ServerSocket(10003);
		new Thread(() -> {
			try {
				for (;;) {
					try (Socket s = playerList.accept()) {
						// Only the first line of each connection, the table port the app sends, is
						// recorded before the ids are written back.
						requestedPorts.add(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
						PrintWriter out = new PrintWriter(s.getOutputStream(), true);
						for (String id : ids) {
							out.println(id);
						}
					}
				}
			} catch (Exception closed) {
			}
		}).start();
	}

	@Test
	public void tableListShowsTablesAndTheSeatedPlayersPhotosInPhotoMode() throws Exception {
		servePlayerList("501", "502");
		// There are two tables: rule 1 should show as "European" and rule 0 as "American", and
		// Paris's count of 2 should show as "2/6".
		server.pages.put("table", xml("<entry><name>Paris</name><rule>1</rule><hostName>localhost</hostName><port>20001</port>"
				+ "<sitDownPlayerCount>2</sitDownPlayerCount></entry><entry><name>Vegas</name><rule>0</rule>"
				+ "<hostName>localhost</hostName><port>20002</port><sitDownPlayerCount>0</sitDownPlayerCount></entry>"));
		ActivityController<TableSelectActivity> controller = Robolectric.buildActivity(TableSelectActivity.class).setup();
		TableSelectActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.table_list);
		// The rows are filled after the form post comes back, so the test waits for both rows to
		// appear.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("table", server.forms.get(0).get("page_id"));
		View paris = list.getChildAt(0);
		assertEquals("Paris", text(paris, R.id.TextName));
		assertEquals("European", text(paris, R.id.TextType));
		assertEquals("2/6", text(paris, R.id.TextNumPlayers));
		assertEquals("American", text(list.getChildAt(1), R.id.TextType));
		// List mode starts with the photo area hidden.
		assertEquals(View.GONE, paris.findViewById(R.id.PhotoBase).getVisibility());

		activity.findViewById(R.id.photo_button).performClick();
		waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.FaceImage02)).getDrawable() != null);
		// Only Paris's port is asked for. Vegas, with no one seated, triggers no player list
		// request.
		assertEquals(List.of("20001"), requestedPorts);
		// There is one picture request per seated id. They may finish in any order, so they are
		// sorted before the comparison.
		assertEquals(List.of("http://graph.facebook.com/501/picture", "http://graph.facebook.com/502/picture"),
				server.pictures.stream().sorted().toList());
		View row = list.getChildAt(0);
		assertNotNull(((ImageView) row.findViewById(R.id.FaceImage01)).getDrawable());
		// With two players, the second photo slot is visible and the third frame stays hidden.
		assertEquals(View.VISIBLE, row.findViewById(R.id.FaceImage02).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.FaceFrame03).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.PhotoBase).getVisibility());

		activity.findViewById(R.id.list_button).performClick();
		// Going back to list mode hides the photos again, which happens asynchronously.
		waitFor(() -> list.getChildAt(0).findViewById(R.id.PhotoBase).getVisibility() == View.GONE);
		controller.pause().stop().destroy();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void tableDataMovesToDoneWithOneImagePerIdAndClearsBackToIdle() throws Exception {
		TableSelectData data = new TableSelectData();
		// The count is preset to 6, but only two ids are set.
		data.sitDownPlayerCount = 6;
		data.facebookId[0] = "601";
		data.facebookId[1] = "602";
		data.startDownload();
		// The download may already have finished by the time of this check, so either state
		// passes.
		assertTrue(data.state == TableSelectData.STATE_WAIT_DOWNLOAD || data.state == TableSelectData.STATE_DONE);
		waitFor(() -> data.state == TableSelectData.STATE_DONE);
		// After the download, the count is 2, matching the ids that were set and not the preset 6.
		// Only those slots get an image.
		assertEquals(2, data.sitDownPlayerCount);
		assertNotNull(data.playerImage[1]);
		assertNull(data.playerImage[2]);

		// clear returns to STATE_IDLE and empties both the id array and the image array.
		data.clear();
		assertEquals(TableSelectData.STATE_IDLE, data.state);
		assertNull(data.facebookId[0]);
		assertNull(data.playerImage[0]);
	}

	@Test
	public void anIdAddedAsTheDownloadsEndIsStillDownloaded() throws Exception {
		List<String> ends = new CopyOnWriteArrayList<String>();
		// The one-element array lets the end callback reach the manager while it is still being
		// constructed.
		PlayerFaceImageDownloadManager[] manager = new PlayerFaceImageDownloadManager[1];
		manager[0] = new PlayerFaceImageDownloadManager(() -> {
			ends.add("end");
			// On the first end only, the callback adds 702, so the manager has to start a second
			// download and report a second end.
			if (ends.size() == 1) {
				manager[0].addDownloadFacebookImage("702");
			}
		});
		manager[0].addDownloadFacebookImage("701");
		waitFor(() -> ends.size() == 2);
		assertNotNull(manager[0].getFacebookImage("702"));
		// Exactly two picture requests are recorded, 701 and then 702, so the id added late is
		// downloaded once and not lost.
		assertEquals(List.of("http://graph.facebook.com/701/picture", "http://graph.facebook.com/702/picture"), server.pictures);
	}
}
