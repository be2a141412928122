/*
 * Fetches and parses the metacell archive of the model's selected quad block on a thread of its
 * own. process builds the archive URL from the quad block key, then either reuses a cached zip
 * under Model.metacellZipPath or downloads it through the model's webservice client. It unzips the
 * archive and parses each file with MetacellParser. The parsed metacell whose file name matches
 * the selected metacell's id replaces model.selectedMetacellPo and triggers a repaint, and the
 * others are collected in model.otherMetacellPos. Each parsed metacell is also summarised in the
 * controller log.
 */
package com.velvorix.rdfviewer.augmented.reality;

import com.velvorix.rdfviewer.augmented.reality.po.BuildingPo;
import com.velvorix.rdfviewer.augmented.reality.po.MetacellPo;
import com.velvorix.rdfviewer.augmented.reality.po.PanomapPo;
import com.velvorix.rdfviewer.augmented.reality.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.SAXException;

/**
 * Each download needs a new instance, since a Thread can be started only once.
 */
public class MetacellDownloader extends Thread {

	private Model model;

	/**
	 * Constructor
	 */
	public MetacellDownloader(Model model) {
		this.model = model;
	}

	/**
	 * Checked exceptions from process are printed and end the thread; the model keeps whatever
	 * process had already set before the failure.
	 */
	public void run() {
		try {
			process();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Main processing method
	 * 
	 * @throws ParserConfigurationException 
	 * @throws SAXException 
	 * @throws IOException 
	 */
	private void process() throws IOException, SAXException, ParserConfigurationException {
		// Nothing happens without a selected quad block. Otherwise otherMetacellPos is reset to an
		// empty list before any download, so earlier results are dropped even if this download
		// later fails.
		if (model.selectedQuadBlock != null) {
			model.otherMetacellPos = new ArrayList<MetacellPo>();

			// Get the URL from CDN for metacell, which is a ZIP-file archive
			long quadBlockId = model.selectedQuadBlock.getKey();

			model.controller.log("Quadblock-Id: " + quadBlockId);

			// The URL is built from the decimal form of the key, which needs at least eight digits
			// for the substrings in generateMetacellUrl.
			String quadBlockXMLURL = generateMetacellUrl("" + quadBlockId);
			model.controller.configPanel.setQuadBlockURL(quadBlockXMLURL);
			model.controller.log("Quadblock-URL@CDN: " + quadBlockXMLURL);

			File quadBlockZipFile=null;

			// With downloadMetacells off, the URL is only shown and logged; no file is read or
			// fetched.
			if (model.downloadMetacells) {
				// Check if the file has been downloaded before
				boolean zipFileExists = false;
				// Archives are cached as <metacellZipPath>/<quadBlockId>.zip, so a later run for
				// the same quad block skips the download.
				quadBlockZipFile = new File(Model.metacellZipPath + File.separator +quadBlockId+".zip");
				if (quadBlockZipFile.exists()==false) {
					if (new File(quadBlockZipFile.getParent()).exists()==false) new File(quadBlockZipFile.getParent()).mkdirs();
					
					if (quadBlockZipFile.exists()==false) {
						// zipFileExists takes the client's return value, so a failed download
						// leads to the error message below instead of unzipping.
						zipFileExists = model.webserviceClient.downloadFileFromUrl(quadBlockXMLURL, quadBlockZipFile);
					}
				} else {
					model.controller.log("File for quadBlockId: " + quadBlockId + " exists: "+ quadBlockZipFile.toString());
					zipFileExists = true;
				}

				if (zipFileExists) {
					// File is available locally
					long t = System.currentTimeMillis();
					List<File> unzippedFiles = FileUtils.unzipFile(quadBlockZipFile);
					model.controller.log("unzipping " + (System.currentTimeMillis() 
							- t) + " ms.");

					int fileIdx = 0;
					// Each unzipped file is parsed with a fresh MetacellParser and written to the
					// log before it is matched against the selection.
					for (File metacellFile : unzippedFiles) {
						model.controller.log("File #" + fileIdx++ + ": " + metacellFile.getAbsolutePath());
						
						String name = metacellFile.getName();
						
						MetacellParser metaCellParser = new MetacellParser();
						MetacellPo metacellPo = metaCellParser.parseMetaCellFile(quadBlockId, metacellFile);
						
						dumpMetacell(metacellPo);
						
						// When no metacell is selected, the parsed metacells are only logged and
						// are not kept anywhere.
						if(model.selectedMetacellPo!=null){
							String selectedMetacellId = ""+model.selectedMetacellPo.getMetacellId();

							// Matches the file name against the selected id plus .xml, ignoring
							// case; for id 4711 both 4711.xml and 4711.XML match.
							if(name.toLowerCase().equals((selectedMetacellId+".xml").toLowerCase())==true){
								model.controller.log("Found file: "+name+" (" + metacellFile.getAbsolutePath()+").");
								model.selectedMetacellPo.setMetacellXMLFile(metacellFile);
								
								long t1 = System.currentTimeMillis();

								// The calculated corners and bounding box are copied over from the
								// previous selection before it is replaced, since MapRenderer
								// draws the selected metacell from these values.
								metacellPo.setCalculatedLowerLeftLatLon(model.selectedMetacellPo.getCalculatedLowerLeftLatLon());
								metacellPo.setCalculatedUpperRightLatLon(model.selectedMetacellPo.getCalculatedUpperRightLatLon());
								metacellPo.setCalculatedBboxLatLonZ(model.selectedMetacellPo.getCalculatedBboxLatLonZ());
								
								model.selectedMetacellPo=metacellPo;
								
								model.controller.log("\tParsing is done. ("+(System.currentTimeMillis()-t1)+"ms.)");
								// Repaints the main component so the map shows the newly parsed
								// selection.
								model.controller.getMainComponent().repaint();
								
							} else {
								// Metacells from this archive that do not match are collected for
								// the current quad block.
								model.otherMetacellPos.add(metacellPo);		// All MetacellPos must have same Quadblock-Id
							}
						}
					}
				} else {
					System.err.println("The downloaded file doesn't exist: "+quadBlockZipFile.toString());
				}
			}
		}
	}
	/**
	 * Logs one block per metacell: a header, one line per panomap, optionally every tile URL, and
	 * a summary with the number of distinct building URLs.
	 */
	private void dumpMetacell(MetacellPo metacellPo) {
		boolean dumpUrl = false;
		StringBuffer sB = new StringBuffer();

		HashSet<String> uniqueUrls = new HashSet();

		int nrOfPanomap = 0;
		if (metacellPo.getPanomapPos() != null) {
			nrOfPanomap = metacellPo.getPanomapPos().size();

			sB.append("QuadBlockId: " + metacellPo.getQuadBlockId() + " ; MetacellId: " + metacellPo.getMetacellId() + " ; Nr of Panomomap: " + nrOfPanomap + "\n");

			for (int i = 0; i < nrOfPanomap; i++) {
				PanomapPo panomapPo = metacellPo.getPanomapPos().get(i);
				if (panomapPo != null) {

					sB.append("#" + (i + 1) + "/" + nrOfPanomap + " PanomapPo-Id: " + panomapPo.panomapId + "\n");

					// Tile URLs are listed only when dumpUrl is true. Each resolution's count is
					// faces times rows times columns, taken from the first face (for example 6 x 2
					// x 2 = 24), while the loop walks six faces.
					if (dumpUrl == true && panomapPo.imageUrlMap != null && panomapPo.imageUrlMap.isEmpty() == false) {
						HashMap<Integer, String[][][]> urlMap = panomapPo.imageUrlMap;
						int nrOfUrls = 0;
						
						for(int resolutionIdx=Model.RESOLUTION_LOW;resolutionIdx<=Model.RESOLUTION_ULTRA;resolutionIdx++){
							String[][][] urls = urlMap.get(resolutionIdx);
							nrOfUrls = urls.length * urls[0].length * urls[0][0].length;
		
							sB.append("\t Resolution: "+resolutionIdx+" ("+nrOfUrls+" urls) \n");
							
							int urlCnt = 0;
							for (int faceIdx = 0; faceIdx < 6; faceIdx++) {
								for (int xIdx = 0; xIdx < urls[faceIdx].length; xIdx++) {
									for (int yIdx = 0; yIdx < urls[faceIdx][0].length; yIdx++) {
										urlCnt++;
										sB.append("\t #" + urlCnt + "./" + nrOfUrls + "\t URL[" + faceIdx + "][" + xIdx + "][" + yIdx + "]:\t" + urls[faceIdx][xIdx][yIdx] + "\n");
									}
								}
							}
							sB.append("\n");
						}
					}

					if (panomapPo.buildingPos != null) {
						int nrOfBuildingPos = panomapPo.buildingPos.size();
						sB.append("\t Nr of Building: " + nrOfBuildingPos + "\n");

						for (int j = 0; j < nrOfBuildingPos; j++) {
							BuildingPo buildingPo = panomapPo.buildingPos.get(j);
							// Buildings are counted by URL in a HashSet, so a building listed by
							// two panomaps counts once.
							uniqueUrls.add(buildingPo.url);
						}
					}
				}
			}
		}

		sB.append("QuadBlockId: " + metacellPo.getQuadBlockId() + " ; MetacellId: " + metacellPo.getMetacellId() + " ; Nr of Panomomap: " + nrOfPanomap + " ; Nr of Unique Building: " + uniqueUrls.size() + "\n");
		sB.append("+++++++++++++++++++++");

		model.controller.log(sB.toString());
	}

	/**
	 * Reads a file line by line and logs it as one string; line breaks are not kept, so the lines
	 * run together.
	 */
	private void dumpFile(File file) {
		try {
			FileReader fileReader = new FileReader(file);
			BufferedReader bufferedReader = new BufferedReader(fileReader);

			String line = "";
			StringBuilder sB = new StringBuilder();
			while ((line = bufferedReader.readLine()) != null) {
				sB.append(line);
			}

			model.controller.log(sB.toString());

			bufferedReader.close();
			fileReader.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Builds <urlPrefix>/metacells/<digits 0-1>/<digits 2-4>/<digits 5-7>/<quadblock>.zip
	private String generateMetacellUrl(String quadBlockNrString) {

		// Example: key 12345678 gives <urlPrefix>/metacells/12/345/678/12345678.zip. A string
		// shorter than eight characters makes substring throw StringIndexOutOfBoundsException, and
		// any characters past the eighth appear only in the file name.
		return Model.urlPrefix + "/metacells/" + quadBlockNrString.substring(0, 2) + "/" + quadBlockNrString.substring(2, 5) + "/" + quadBlockNrString.substring(5, 8) + "/" + quadBlockNrString + ".zip";
	}

	/**
	 * Re-serialises an XML string through an identity Transformer with indentation on and the
	 * given indent width; any failure is rethrown as a RuntimeException.
	 */
	private String prettyFormat(String input, int indent) {
		try {
			Source xmlInput = new StreamSource(new StringReader(input));
			StringWriter stringWriter = new StringWriter();
			StreamResult xmlOutput = new StreamResult(stringWriter);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// Do not resolve external DTDs or stylesheets referenced by the input
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The indent width is set through the Apache xslt indent-amount output property, since
			// OutputKeys has no key for the width.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indent));
			transformer.transform(xmlInput, xmlOutput);

			return xmlOutput.getWriter().toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
