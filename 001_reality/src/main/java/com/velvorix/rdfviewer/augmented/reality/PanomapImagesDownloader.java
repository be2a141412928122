/*
 * Runs as a thread that fetches one panomap tile image from a URL through the Model's
 * WebServiceClient and stores the result in the shared PanomapPo. In disk mode it caches the image
 * under Model.metacellZipPath, skips the download when the file is already present, and records
 * the File in imageFileJpgs. Otherwise it puts the open stream in inputStreams. Both arrays are
 * indexed by face only, so downloaders for different tiles of one face write to the same slot.
 * IOExceptions are printed and not passed to the starter.
 */
package com.velvorix.rdfviewer.augmented.reality;

import com.velvorix.rdfviewer.augmented.reality.po.PanomapPo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * downloads panomap images.
 */
public class PanomapImagesDownloader extends Thread  {
	
	private Model model;
	private PanomapPo panomapPo;
	private WebServiceClient webserviceClient;
	private String imageUrl;
	private int resolution;
	private int faceIdx;
	/**
	 * if the flag is false, the image stream will be fetched from server and kept in the panomap.
	 * if the flag is true, the image will be fetched from server and will be saved in to the disk for future references.
	 * */
	private boolean saveToDisk;
	
	/**
	 * Builds its own URL with generateImageUrlJpg and leaves saveToDisk false, so this downloader
	 * only fetches a stream.
	 */
	public PanomapImagesDownloader(Model model, PanomapPo panomapPo, int resolution, int faceIdx, int xIdx, int yIdx) {
		
		this.model = model;
		this.panomapPo = panomapPo;
		this.webserviceClient = model.webserviceClient;
		this.resolution = resolution;
		this.faceIdx = faceIdx;
		this.imageUrl = generateImageUrlJpg(panomapPo.panomapId, resolution, faceIdx, xIdx, yIdx);
	}

	public PanomapImagesDownloader(Model model, PanomapPo panomapPo, String url, int resolution, int faceIdx, int xIdx, int yIdx,boolean saveToDisk) {
		
		this.model = model;
		this.panomapPo = panomapPo;
		this.webserviceClient = model.webserviceClient;
		this.resolution = resolution;
		this.faceIdx = faceIdx;
		this.imageUrl = url;
		this.saveToDisk = saveToDisk;
	}
	
	@Override
	public void run() {
		try {
			getImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void getImageFile() throws IOException {
		
		if(saveToDisk) { 
			// fileName keeps the leading '/'; for example, ".../x_r2_f0_x0_y0.jpg" gives
			// "/x_r2_f0_x0_y0.jpg". The check throws for any '..' segment in the id or file name,
			// since one would move the path up out of its directory.
			String fileName = imageUrl.substring(imageUrl.lastIndexOf("/"));
			if(hasParentSegment(panomapPo.panomapId) || hasParentSegment(fileName)) {
				throw new IOException("Invalid image path for panomap " + panomapPo.panomapId + ": " + imageUrl);
			}
			File imageFile = new File(Model.metacellZipPath+File.separator+panomapPo.quadBlockId+File.separator+panomapPo.metacellId+File.separator+panomapPo.panomapId+File.separator+resolution+File.separator+fileName);

			if(!new File(imageFile.getParent()).exists()) {

				new File(imageFile.getParent()).mkdirs();
			}

			// An existing file is reused as it is, with no new download.
			if(!imageFile.exists()) {

				InputStream is = webserviceClient.getInputStream(imageUrl);
				if(is != null) {
					OutputStream out = null;
					try {
						out = new FileOutputStream(imageFile);
						byte buf[]=new byte[4048];
						int len;
						while((len = is.read(buf))>0)
						out.write(buf,0,len);
						out.close();
					} catch (IOException e) {
						// A download broken off leaves no part of the image, so a later request
						// fetches it anew.
						if (out != null) out.close();
						imageFile.delete();
						throw e;
					} finally {
						is.close();
					}
					model.controller.log("Download image to: "+imageFile.toString());

				} else {
					model.controller.log("Error retrieving image for : "+imageUrl);
				}
			} else {

				model.controller.log("\t read image file from local disc: "+imageFile.toString());
			}
			// Only an image on disk is handed on.
			if(imageFile.exists()) panomapPo.imageFileJpgs[faceIdx] = imageFile;
		} else {
			
			long t = System.currentTimeMillis();
			InputStream is = webserviceClient.getInputStream(imageUrl);
			if(is != null) {
				// The stream is left open; whoever reads it from the PanomapPo has to close it.
				panomapPo.inputStreams[faceIdx] = is;
				System.out.println("\t URL: "+imageUrl+": "+(System.currentTimeMillis() -t)+"ms.");
			}
		}
	}

	/**
	 * Splits on '/' or '\'. For example, "a/../b" gives true, while "a..b" and null give false.
	 */
	private static boolean hasParentSegment(String value) {
		if(value == null) {
			return false;
		}
		for(String segment : value.split("[/\\\\]")) {
			if(segment.equals("..")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the same URL layout as MetacellParser.generateImageUrlJpg, returning null under the
	 * same conditions.
	 */
	public String generateImageUrlJpg(String panomapId, int resolution, int faceIdx, int xIdx, int yIdx) {
		int i = panomapId.indexOf("/");
		if(i > 0) {
			StringBuffer sb = new StringBuffer();

			sb.append(panomapId.substring(0, i+1))
			.append("00"+panomapId.substring(i+1, i+3))
			.append("/"+panomapId.substring(i+3, i+5))
			.append("/"+panomapId.substring(i+5, i+7))
			.append("/"+panomapId.substring(i+7, i+9))
			.append("/"+panomapId.substring(i+1));

			String url = Model.urlPrefix + "/"+ sb.toString();
			return url+"_r"+resolution+"_f"+faceIdx+"_x"+xIdx+"_y"+yIdx+".jpg";
		}
		return null;
	}
}
