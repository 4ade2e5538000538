/*
 * Each test builds the sample installation and an empty output folder, opens a new collector
 * window and drives it from the test thread. Controls are found by fx:id and are read and changed
 * through onFx. Buttons fire asynchronously, so every check on what a click caused goes through
 * waitFor, find or answer, which poll until the GUI shows it. Dialogs are answered in the order
 * they appear. Afterwards every stage still open is closed, so the next test starts from one
 * window.
 */
package com.zallador.collector.controller.impl;

import static com.zallador.GuiDriver.answer;
import static com.zallador.GuiDriver.find;
import static com.zallador.GuiDriver.fire;
import static com.zallador.GuiDriver.onFx;
import static com.zallador.GuiDriver.type;
import static com.zallador.GuiDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.GuiDriver;
import com.zallador.GuiLauncher;
import com.zallador.SampleInstall;
import com.zallador.applicationmain.controller.impl.Controllers;
import com.zallador.collector.headless.ArgumentsParser;
import com.zallador.collector.headless.app.HeadlessDiagnostic;
import com.zallador.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.VBox;
import javafx.scene.web.WebView;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the collector pages of the real GUI: home page, collect page, archiving and export.
 */
class CollectorGuiTest {

	@TempDir
	Path dir;
	/**
	 * The sample installation and the empty output folder the pages are filled with, both made
	 * anew for each test.
	 */
	private Path inst;
	private Path out;
	private GuiLauncher gui;

	@BeforeEach
	void setUp() throws Exception {
		inst = SampleInstall.create(dir);
		out = Files.createDirectory(dir.resolve("out"));
		// The JavaFX platform starts only on the first call; later tests reuse it and just open
		// another primary stage.
		gui = GuiDriver.launch();
	}

	@AfterEach
	void tearDown() throws Exception {
		// Closes every stage, dialogs included, so a dialog left behind by a failed assertion
		// cannot be picked up by the next test's dialog() or answer().
		GuiDriver.closeAll();
	}

	private boolean disabled(String id) throws Exception {
		Node node = find(id);
		// The disabled state is read on the FX thread, after find has waited for the node to
		// exist.
		return onFx(node::isDisabled);
	}

	/** Fills the home page and goes to the collect page; returns its panes. */
	private List<TitledPane> openCollectPage() throws Exception {
		type("installFolderTextField", inst);
		type("outputFolderTextField", out);
		// fire returns at once, so the caller has to wait for the next page, which collectPanes
		// does.
		fire("next");
		return collectPanes();
	}

	/** Waits for the collect page's four panes. */
	private List<TitledPane> collectPanes() throws Exception {
		VBox info = find("info");
		// Returning null keeps waitFor polling until all four panes are built (two profiles, Other
		// and SUM), so a half-built page is never returned.
		return waitFor(() -> info.getChildren().size() == 4 ? info.getChildren().stream().map(TitledPane.class::cast).toList() : null);
	}

	private void tick(TitledPane pane, String id) throws Exception {
		onFx(() -> {
			((CheckBox) pane.getContent().lookup("#" + id)).fire();
			return null;
		});
	}

	/** Fires Collect and waits until the progress window can be closed; returns its text. */
	private String collect() throws Exception {
		// On the collect page the next button starts collecting, which opens the progress window.
		fire("next");
		Button close = find("closeButton");
		// Close is enabled only once archiving has ended, so the output text read next is
		// complete.
		waitFor(() -> !close.isDisabled());
		TextArea output = find("outputArea");
		return onFx(output::getText);
	}

	@Test
	void startShowsTheHomePageAndExitClosesTheWindow() throws Exception {
		assertEquals("Diagnostic Collector", onFx(() -> gui.getPrimaryStage().getTitle()));
		assertEquals("Diagnostic Collector", onFx(((Label) find("title"))::getText));
		assertTrue(onFx(((Button) find("about"))::isVisible));
		assertEquals("Exit", onFx(((Button) find("exit"))::getText));
		assertEquals("Next", onFx(((Button) find("next"))::getText));
		// The first page has nowhere to go back to, and export belongs only to the collect page.
		assertTrue(disabled("back"));
		assertFalse(onFx(((Button) find("export"))::isVisible));
		// The output folder starts as the folder the application was started from.
		assertEquals(PathUtils.getAppWorkingDir(), onFx(((TextField) find("outputFolderTextField"))::getText));

		fire("exit");
		// Exit is asynchronous too, so the test polls until the primary stage is hidden.
		waitFor(() -> !gui.getPrimaryStage().isShowing());
	}

	@Test
	void aboutShowsTheAboutPageAndOkClosesIt() throws Exception {
		fire("about");
		DialogPane dialog = GuiDriver.dialog();
		Window window = onFx(() -> dialog.getScene().getWindow());
		WebView page = onFx(() -> (WebView) dialog.getContent());
		// The about text lives in a WebView that loads on its own, so the script can run only
		// after the load worker reaches SUCCEEDED.
		Object text = waitFor(() -> page.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED
				? page.getEngine().executeScript("document.body.firstElementChild.textContent") : null);
		assertTrue(text.toString().contains("Diagnostic Collector"));
		// The dialog's CLOSE button carries the label OK; answer finds it by its CANCEL_CLOSE
		// data.
		assertEquals("OK", onFx(((Button) dialog.lookupButton(ButtonType.CLOSE))::getText));
		answer(ButtonData.CANCEL_CLOSE);
		waitFor(() -> !window.isShowing());
	}

	@Test
	void homePageChecksTheFolders() throws Exception {
		type("installFolderTextField", inst);
		// An empty output folder blocks collecting but not editing. An empty installation folder
		// blocks both.
		type("outputFolderTextField", "");
		assertTrue(disabled("next"));
		fire("editConfigurationRadio");
		assertFalse(disabled("next"), "editing needs no output folder");
		type("installFolderTextField", "");
		assertTrue(disabled("next"));
		// A missing installation folder passes the enable check but is refused with DCT0001 when
		// next is fired, and the home page stays in place.
		type("installFolderTextField", dir.resolve("missing"));
		fire("next");
		assertEquals("DCT0001: The installation folder does not exist.", answer(ButtonData.OK_DONE));
		assertTrue(onFx(() -> gui.getLayout().getCenter().lookup("#installFolderTextField") != null));

		fire("collectInfoRadio");
		// The sum folder exists but holds no installation, and the output folder is missing. Two
		// dialogs come in turn, DCT0007 and then DCT0002, each answered before the next one shows.
		type("installFolderTextField", dir.resolve("sum"));
		type("outputFolderTextField", dir.resolve("missing"));
		fire("next");
		assertTrue(answer(ButtonData.OK_DONE).startsWith("DCT0007: "));
		assertEquals("DCT0002: The output folder does not exist.", answer(ButtonData.OK_DONE));
	}

	@Test
	void collectArchivesTheTickedFiles() throws Exception {
		List<TitledPane> panes = openCollectPage();
		// The sample has two profiles, so the page shows one pane for each plus Other and SUM.
		assertEquals(Set.of("Profile information - default", "Profile information - other", "Other information", "SUM Information"),
				onFx(() -> panes.stream().map(TitledPane::getText).collect(Collectors.toSet())));
		TitledPane profile = onFx(() -> panes.stream().filter(pane -> pane.getText().endsWith("default")).findFirst().orElseThrow());
		TreeItem<String> tree = onFx(() -> ((TreeView<String>) profile.getContent().lookup(".tree-view")).getRoot());
		// The default profile's tree lists its top folders, each marked by a trailing slash.
		assertEquals(List.of("configuration/", "logs/", "p2/"), onFx(() -> tree.getChildren().stream().map(TreeItem::getValue).toList()));
		assertTrue(onFx(((Button) find("export"))::isVisible));

		fire("back");
		// Going back keeps the folders typed before and hides export again.
		waitFor(() -> gui.getLayout().getCenter().lookup("#installFolderTextField") != null);
		assertEquals(inst.toString(), onFx(((TextField) find("installFolderTextField"))::getText));
		assertEquals(out.toString(), onFx(((TextField) find("outputFolderTextField"))::getText));
		assertFalse(onFx(((Button) find("export"))::isVisible));

		fire("next");
		List<TitledPane> again = collectPanes();
		// Pane 2 holds installLogs, which starts unticked, since this single toggle is what adds
		// install.log.
		tick(again.get(2), "installLogs");
		String progress = collect();
		// Both profiles' configuration and the default profile's logs and p2 come from the
		// defaults, and install logs from the tick; org.eclipse.osgi under the default
		// configuration is not archived.
		assertEquals(Set.of("inst/profiles/default/configuration/log4j2.properties", "inst/profiles/default/logs/server.log",
				"inst/profiles/default/p2/profile.properties", "inst/profiles/other/configuration/log4j2.properties",
				"inst/install/logs/install.log", "diagnostic-collector.log"), SampleInstall.zipEntries(out));
		// Ticked folders appear in the progress text by their folder path.
		assertTrue(progress.contains("Archiving file: " + inst.resolve("install/logs")));
		assertTrue(progress.contains("Archiving file: " + inst.resolve("profiles/default/p2")));

		// The first archive is removed so the check below can expect an empty folder.
		Files.delete(SampleInstall.zipPath(out));
		tick(again.get(3), "sumLogs");
		fire("next");
		// Ticking SUM logs with no update manager folder chosen is refused with DCT0004.
		assertEquals("DCT0004: Select the Update Manager folder.", answer(ButtonData.OK_DONE));
		onFx(() -> null); // the Collect handler has ended
		// The refusal stops collecting before any zip is written, so the output folder stays
		// empty.
		try (var files = Files.list(out)) {
			assertEquals(0, files.count());
		}
	}

	@Test
	void archivingUpdatesItsWindowOnTheFxThreadAndReportsFailures() throws Exception {
		// Stays false until a watched change happens off the FX thread. compareAndSet from false
		// means the first such change sets it and nothing sets it back.
		AtomicBoolean offFxThread = new AtomicBoolean();
		AtomicBoolean removeOutput = new AtomicBoolean();
		ChangeListener<Object> check = (observable, oldValue, newValue) -> offFxThread.compareAndSet(false, !Platform.isFxApplicationThread());
		// runs when the progress window shows, before archiving starts
		ListChangeListener<Window> progressShown = change -> {
			while (change.next()) {
				change.getAddedSubList().stream().map(window -> window.getScene().lookup("#progressBar")).filter(bar -> bar != null).forEach(bar -> {
					((ProgressBar) bar).progressProperty().addListener(check);
					bar.getScene().lookup("#closeButton").disabledProperty().addListener(check);
					try {
						// When the flag is set, the zip found in out and then out itself are
						// deleted as the window opens, leaving the run that follows nowhere to
						// write.
						if (removeOutput.get()) {
							Files.delete(SampleInstall.zipPath(out));
							Files.delete(out);
						}
					} catch (IOException e) {
						throw new UncheckedIOException(e);
					}
				});
			}
		};
		onFx(() -> {
			// Registered on the FX thread, where the window list changes.
			Window.getWindows().addListener(progressShown);
			return null;
		});
		try {
			openCollectPage();
			collect();
			// The first run must make every progress and close-button change on the FX thread.
			assertFalse(offFxThread.get(), "progress and buttons changed off the FX thread");
			Files.delete(SampleInstall.zipPath(out));
			fire("closeButton");

			removeOutput.set(true);
			fire("next");
			// The failure comes as a dialog whose text is the exception naming out. Afterwards
			// close is enabled and cancel disabled, so the window can only be closed.
			assertTrue(answer(ButtonData.OK_DONE).startsWith("java.nio.file.NoSuchFileException: " + out));
			assertFalse(disabled("closeButton"));
			assertTrue(disabled("cancelButton"));
			fire("closeButton");

			// With out already gone, a third run fails with a different exception text.
			fire("next");
			assertEquals("java.io.IOException: No such file or directory", answer(ButtonData.OK_DONE));
		} finally {
			onFx(() -> {
				// The platform and its window list outlive each test, so the listener is removed
				// even when an assertion fails.
				Window.getWindows().removeListener(progressShown);
				return null;
			});
		}
	}

	@Test
	void exportWritesTheSelectionThatHeadlessCollectsAgain() throws Exception {
		List<TitledPane> panes = openCollectPage();
		File json = dir.resolve("diagnostic.json").toFile();
		onFx(() -> {
			// Replaces the collect page controller's exportController with one that returns the
			// fixed JSON file instead of opening a save dialog.
			ExportToFile.install(Controllers.getInstance().getCollectorMainController(), gui, json);
			return null;
		});
		tick(panes.get(2), "installProducts");
		tick(panes.get(3), "sumLogs");
		tick(panes.get(3), "fixLevel");
		// Ticking SUM logs needs the update manager folder, so it is typed before export.
		type("sumFolderPath", dir.resolve("sum"));

		fire("export");
		// Export runs after fire returns, so the test polls until the file has content.
		JsonNode config = waitFor(() -> json.length() > 0 ? new ObjectMapper().readTree(json) : null);
		// The fields are written in this order, and the version written is 1.
		assertEquals(List.of("version", "installDir", "outputDir", "updateManagerDir", "collect"), iterate(config.fieldNames()));
		assertEquals(1, config.get("version").asInt());
		assertEquals(dir.resolve("sum").toString(), config.get("updateManagerDir").asText());
		// The default profile's configuration is exported as a glob over its folder, and
		// org.eclipse.osgi, which is not collected, becomes the only exclude.
		assertTrue(iterate(config.at("/collect/includes").elements()).contains("\"profiles/default/configuration/*\""));
		assertEquals("[\"profiles/default/configuration/org.eclipse.osgi\"]", config.at("/collect/excludes").toString());
		assertTrue(iterate(config.at("/collect/updateManager/includes").elements()).contains("\"UpdateManager/logs\""));

		// The same selection is collected through the GUI, then the headless run reads the
		// exported file into a fresh archive; both archives must hold the same entries, including
		// the SUM log and the fix level ticked above.
		collect();
		Set<String> collected = SampleInstall.zipEntries(out);
		assertTrue(collected.containsAll(Set.of("sum/UpdateManager/logs/update.log", "inst/install/fix/fixlevel.xml")));
		Files.delete(SampleInstall.zipPath(out));
		new HeadlessDiagnostic(ArgumentsParser.newInstance().parse(json)).perform();
		assertEquals(collected, SampleInstall.zipEntries(out));
	}

	/**
	 * Text nodes keep their quotes through toString while field names stay plain, which is why the
	 * expected elements above are quoted.
	 */
	private static List<String> iterate(Iterator<?> items) {
		List<String> result = new ArrayList<>();
		items.forEachRemaining(item -> result.add(item.toString()));
		return result;
	}
}
