/*
 * Runs on its own thread to fetch one building's zipped 3D archive, cache it on disk and turn its
 * contents into model data. run first downloads the archive from the building's url into a path
 * built from Model.jvBuildingPath and the building's packagePath, skipping the download when that
 * file already exists. It then unzips the archive, hands each file whose name contains the
 * building id to CS3DParser, and files the parsed building in one of three Model maps chosen by
 * the owner code given to the constructor.
 */
package com.velvorix.rdfviewer.augmented.reality;

import com.velvorix.rdfviewer.augmented.reality.po.BuildingPo;
import com.velvorix.rdfviewer.augmented.reality.po.ThreeDPo;
import com.velvorix.rdfviewer.augmented.reality.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class BuildingLayerDownloader extends Thread {

	/**
	 * Owner codes for the constructor; run compares buildingOwner with them to pick the Model map
	 * that receives the parsed building, and any other code parses but stores nothing.
	 */
	public static int NEXT_PANOMAP = 0;
	public static int SELECTED_METACELL = 1;
	public static int SELECTED_QUADBLOCK = 2;

	private BuildingPo buildingPo;
	private String url;
	private Model model;
	private WebServiceClient webServiceClient;
	private int buildingOwner;

	public BuildingLayerDownloader(Model _model, BuildingPo _buildingPo, int buildingOwnerCode) {
		model = _model;
		webServiceClient = model.webserviceClient;
		buildingPo = _buildingPo;
		url = _buildingPo.url;
		buildingOwner = buildingOwnerCode;
	}

	public void run() {
		File buildingZipFile = new File(Model.jvBuildingPath + File.separator + buildingPo.packagePath + ".cs3d.zip");

		// Parent folders are created first so FileOutputStream can write the first archive into a
		// new packagePath.
		if (!buildingZipFile.getParentFile().exists()) buildingZipFile.getParentFile().mkdirs();

		// An archive already on disk counts as cached and is reused without checking its contents.
		if (!buildingZipFile.exists()) {
			try {
				InputStream is = webServiceClient.getInputStream(url);
				if (is != null) {
					long t = System.currentTimeMillis();

					OutputStream out = null;
					try {
						out = new FileOutputStream(buildingZipFile);
						byte buf[] = new byte[4048];
						int len;
						while ((len = is.read(buf)) > 0) out.write(buf, 0, len);
					} finally {
						if (out != null) out.close();
						is.close();
					}
					model.controller.log("Download content to: " + buildingZipFile.toString() +  " ("+(System.currentTimeMillis()-t)+"ms.)");
				} else {
					model.controller.log("Error retrieving content for : " + url);
				}
			}
			catch (IOException e) {
				// A download broken off leaves no part of the archive, so a later run fetches it anew.
				buildingZipFile.delete();
				e.printStackTrace();
			}
		}
		// Reached for both fresh and cached archives, so the archive is unpacked and parsed again
		// on every run.
		if (buildingZipFile.exists()) {
			try {
				model.controller.log(" Unzip file: " + buildingZipFile.getAbsolutePath() + " size:  " + buildingZipFile.length() + " bytes.");
				List<File> files = FileUtils.unzipFile(buildingZipFile);
				for (File file : files) {
					String fileName = file.getName();
					if(!fileName.contains(buildingPo.id)) continue;
					model.controller.log(" Parse cs3d file: " + file.getAbsolutePath() + " size:  " + file.length() + " bytes.");
					// A file is parsed only when selectedMetacellBuildings holds nothing under its
					// file name.
					BuildingPo tmpBuildingPo = model.selectedMetacellBuildings.get(fileName);
					if (tmpBuildingPo == null) {
						CS3DParser cs3dParser = new CS3DParser(file);
						ThreeDPo threeDPo = cs3dParser.parseFile();
						if (threeDPo != null) {
							// The same buildingPo is updated and stored, so several matching files
							// leave it with the last parsed geometry, filed under each file's
							// getLroId() value.
							buildingPo.threeDPo = threeDPo;
							if (this.buildingOwner == NEXT_PANOMAP) {
								model.nextPanomapMetacellBuildings.put(threeDPo.getLroId(), buildingPo);
							} else if (this.buildingOwner == SELECTED_METACELL) {
								model.selectedMetacellBuildings.put(threeDPo.getLroId(), buildingPo);
							} else if (this.buildingOwner == SELECTED_QUADBLOCK) {
								model.selectedQuadblockBuildings.put(threeDPo.getLroId(), buildingPo);		
							}
						}
					}
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
