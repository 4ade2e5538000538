/*
 * Builds the page where the user picks which diagnostic information to collect, then gathers it
 * and zips it. initialize reads the installation and output folders from the home page controller.
 * It then fills the page with one collapsible pane per installed profile, an Other pane and a SUM
 * pane, and gives each pane collectors that share a single ArchiverConfiguration. When the
 * footer's Collect button calls next(), the panes' file sets are gathered and the SUM folder is
 * checked; only if that passes does a modal progress window open and archiving start. back()
 * reloads the home page with the same folders filled in.
 */
package com.zallador.collector.controller.impl;

import com.zallador.GuiLauncher;
import com.zallador.alert.ErrorAlert;
import com.zallador.alert.WarningAlert;
import com.zallador.applicationmain.controller.ExportCapable;
import com.zallador.applicationmain.controller.Footer;
import com.zallador.applicationmain.controller.NavigationControllable;
import com.zallador.applicationmain.controller.impl.AbstractController;
import com.zallador.applicationmain.controller.impl.Controllers;
import com.zallador.applicationmain.controller.impl.FooterController;
import com.zallador.archiver.impl.ArchiverConfiguration;
import com.zallador.archiver.impl.ZipArchiver;
import com.zallador.collector.controller.CollectorMainPage;
import com.zallador.collector.impl.BundlesInfoCollector;
import com.zallador.collector.impl.InstallInfoCollector;
import com.zallador.collector.impl.ProfileInfoCollector;
import com.zallador.collector.impl.ProfileSeeker;
import com.zallador.collector.impl.SUMCollector;
import com.zallador.resources.Resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CollectorMainController extends AbstractController implements NavigationControllable, CollectorMainPage, ExportCapable{
	
	/**
	 * Receives the titled panes in the order they are built: profiles first, then Other, then SUM.
	 */
	@FXML
	private VBox info;
	
	private Path installationFolderPath;
	private String sumFolderPath;
	private String outputFolderPath;
	/**
	 * Rooted at the output folder and handed to every collector and to the ZipArchiver, so all of
	 * them share one configuration.
	 */
	private ArchiverConfiguration archiverConfiguration;
	
	/**
	 * One controller per profile that loaded, in the order ProfileSeeker returned the profiles.
	 */
	private List<ProfileInfoController> profileInfoControllers = new ArrayList<>();
	private OtherInfoController otherInfoController;
	private SUMInfoController sumInfoController;
	/**
	 * Created with the field so that setMainApp can pass the main app to it before initialize
	 * runs.
	 */
	private ExportController exportController = new ExportController();
	private Controllers controllers = Controllers.getInstance();
	private Resources resources = Resources.getInstance();
	
	private Logger logger = LogManager.getLogger(CollectorMainController.class);

	/**
	 * Replaced with a new FileSets on every call to collectInformation.
	 */
	transient FileSets fileSets;

	@Override
	public void setMainApp(GuiLauncher mainApp) {
		super.setMainApp(mainApp);
		// The export controller needs the same main app as this page.
		exportController.setMainApp(mainApp);
	}

	/**
	 * FXML calls this after injecting info, so the home page controller must already be registered
	 * in Controllers by then.
	 */
	@FXML
	private void initialize() { 		
		
		controllers.getHeaderController().setTitle(resources.getLabel("SELECT_INFO_TO_COLLECT"));
		controllers.getHeaderController().setAboutVisible(false);
		FooterController footerController = controllers.getFooterController();
		// Registers this controller as the collect page with the footer, so its Back and Collect
		// buttons call back() and next() here.
		footerController.getControllers().put(Footer.COLLECTOR_COLLECT_PAGE, this);
		footerController.getBackButton().setDisable(false);
		footerController.getNextButton().setVisible(true);
		footerController.getNextButton().setText(resources.getLabel("COLLECT_BUTTON"));
		
		installationFolderPath = Paths.get(controllers.getCollectorHomeController().getInstallationFolder());
		outputFolderPath = controllers.getCollectorHomeController().getOutputFolder();
		archiverConfiguration = new ArchiverConfiguration(Paths.get(outputFolderPath));
		
		// The order of these calls fixes the order of the panes inside info.
		initProfilesInfo();
		initOtherInfo();
		initSUMInfo();
					
	}

	/**
	 * Generates UI for all profiles in installation folder.
	 */
	private void initProfilesInfo() {
		ProfileSeeker profileSeeker = new ProfileSeeker(installationFolderPath, archiverConfiguration);
		List<String> profiles = profileSeeker.getInstalledProfiles();
		
		for (String profile : profiles) {
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(GuiLauncher.class.getResource("collector/view/ProfileInfo.fxml"));			
			try {				
				// If one profile's pane fails to load, the error is logged and that profile is
				// left out; the loop goes on with the rest.
				TitledPane profileInfo = loader.load();
				profileInfo.setExpanded(false);

				info.getChildren().add(profileInfo);
				profileInfo.setText(resources.getLabel("PROFILE_INFO") + " - " + profile);
				ProfileInfoController profileInfoController = loader.getController();
				profileInfoControllers.add(profileInfoController);
				ProfileInfoCollector collector = new ProfileInfoCollector(installationFolderPath, profile, archiverConfiguration);
				profileInfoController.setCollector(collector);
				
			} catch (IOException e) {
				logger.error(e.getMessage());
				e.printStackTrace();	
			}
		}		
	}
	
	/**
	 * Generates UI for Other information.
	 */
	private void initOtherInfo() {
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(GuiLauncher.class.getResource("collector/view/OtherInfo.fxml"));
		try {			
			TitledPane otherInfo = loader.load();

			otherInfo.setText(resources.getLabel("OTHER_INFO"));
			otherInfoController = loader.getController();
			otherInfo.setExpanded(false);
			BundlesInfoCollector bundlesInfoCollector = new BundlesInfoCollector(installationFolderPath, archiverConfiguration);
			otherInfoController.setBundlesInfoCollector(bundlesInfoCollector);
			InstallInfoCollector installInfoCollector = new InstallInfoCollector(installationFolderPath, archiverConfiguration);
			otherInfoController.setInstallInfoCollector(installInfoCollector);
			
			info.getChildren().add(otherInfo);
		} catch (IOException e) {
			logger.error(e.getMessage());
			e.printStackTrace();	
		}		
	}
	
	/**
	 * Generates UI for SUM information.
	 */
	private void initSUMInfo() {
		FXMLLoader loader = new FXMLLoader();
		loader.setLocation(GuiLauncher.class.getResource("collector/view/SUMInfo.fxml"));
		try {			
			TitledPane sumInfo = loader.load();

			// Unlike the other panes, this title is a fixed string and does not come from the
			// label resources.
			sumInfo.setText("SUM Information");
			sumInfoController = loader.getController();
			sumInfo.setExpanded(false);
			SUMCollector sumCollector = new SUMCollector(null, installationFolderPath, archiverConfiguration);
			sumInfoController.setSUMCollector(sumCollector);
			
			info.getChildren().add(sumInfo);
		} catch (IOException e) {
			logger.error(e.getMessage());
			e.printStackTrace();	
		}		
	}
	
	@Override
	public void back() {
		try {
			CollectorHomeController collectorHomeController = loadPage("collector/view/CollectorHome.fxml")
					.getController();
			// Fills in the folders chosen earlier so the user does not have to enter them again.
			collectorHomeController.getOutputFolderTextField().setText(outputFolderPath);
			collectorHomeController.getInstallationFolderTextField().setText(installationFolderPath.toString());
			// Registers the new home controller, because initialize reads the folders through
			// Controllers on the next visit to this page.
			controllers.setCollectorHomeController(collectorHomeController);
			collectorHomeController.setMainApp(mainApp);
			controllers.getFooterController().decrementPage();	
		} catch (IOException e) {
			logger.error(e.getMessage());
			e.printStackTrace();	
		}		
	}
	
	@Override
	public void next() {
		// Archive only if information is collected
		if (collectInformation()) {
			archive();
		}
	}
	
	@Override
	public void export() {
		exportController.exportFileCollection();
	}

	/**
	 * Collect enabled information sources
	 * 
	 * Any error alert or warning is displayed here.
	 * @return true if information is collected, false if an error occurs
	 */
	boolean collectInformation() {
		fileSets = new FileSets();
		// Empties the shared file list, so a second press of Collect does not carry files over
		// from the first.
		archiverConfiguration.getFilesToArchive().clear();
		
		for (ProfileInfoController controller : profileInfoControllers) {
			fileSets.add(controller.collectAllInfo());
		}
		// The Other pane is always collected; the SUM pane is collected only when it is selected.
		fileSets.add(otherInfoController.collectAllInfo());
		if (sumInfoController.isSUMInfoSelected()) {
			// A selected SUM pane with an empty folder shows error DCT0004 and stops, so no
			// archive is made.
			if (sumInfoController.getSUMFolder().isEmpty()) {
				new ErrorAlert(mainApp.getPrimaryStage(), Resources.getInstance().getError("DCT0004")).showAndWait();
				return false;
			}
			String selectedSumFolder = sumInfoController.getSUMFolder();
			if (selectedSumFolder != null) {
				// A folder that does not exist also stops collection, with error DCT0005.
				if (Files.notExists(Paths.get(selectedSumFolder))) {
					new ErrorAlert(mainApp.getPrimaryStage(), Resources.getInstance().getError("DCT0005")).showAndWait();
					return false;
				}
				// A missing UpdateManager subfolder only shows and logs warning DCT0006;
				// collection still goes on.
				if (Files.notExists(Paths.get(selectedSumFolder, "UpdateManager"))) {
					new WarningAlert(mainApp.getPrimaryStage(), Resources.getInstance().getError("DCT0006")).showAndWait();
					logger.warn(Resources.getInstance().getError("DCT0006"));
				}
			}
			// Stored only after the checks pass, so getSUMFolderPath stays unset until a SUM
			// collection is accepted.
			setSumFolder(sumInfoController.getSUMFolder());
			fileSets.add(sumInfoController.collectAllInfo());
		}
		return true;
	}
	
	/**
	 * Archives collected information to Diagostics Package.
	 */
	private void archive() {
		try {
			// The archiver reads the same configuration the collectors filled during
			// collectInformation.
			ZipArchiver zipArchiver = new ZipArchiver(archiverConfiguration);
			FXMLLoader loader = new FXMLLoader();
			loader.setLocation(GuiLauncher.class.getResource("collector/view/ArchiverProgress.fxml"));
			AnchorPane root = loader.load();
			
			ArchiverProgressController archiverController = loader.getController();
			archiverController.setArchiver(zipArchiver);
			archiverController.setMainApp(mainApp);
			
			Stage stage = new Stage();
			// The window is modal to the primary stage, so the main window takes no input while it
			// is open.
			stage.initModality(Modality.WINDOW_MODAL);
			stage.initOwner(mainApp.getPrimaryStage());
			stage.setScene(new Scene(root));
			// Shown before archiving starts, so the progress view is already visible while it
			// runs.
			stage.show();

			archiverController.archive();		
		} catch (IOException e) {
			// An IOException from any step in the try block is logged and also shown to the user
			// in an error alert.
			logger.error(e.getMessage());
			e.printStackTrace();	
			new ErrorAlert(mainApp.getPrimaryStage(), e.toString()).showAndWait();
		}		
	}

	@Override
	public List<String> getSelectedInfoTypes() {
		return null;
	}
	
	@Override
	public String getSUMFolderPath() {
		// Null until collectInformation accepts a SUM folder through setSumFolder.
		return sumFolderPath;
	}

	public void setSumFolder(String sumFolder) {
		this.sumFolderPath = sumFolder;
	}

	@SuppressWarnings("javadoc")
	public ArchiverConfiguration getArchiverConfiguration() {
		return archiverConfiguration;
	}
}
