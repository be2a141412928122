/*
 * Reads a metacell XML file into a MetacellPo holding its bounding box and, for each panomap, the
 * media entries, camera position and orientation, terrain and building packages. parseMetaCellFile
 * walks the DOM by element name and fills new PanomapPo, MediaPo, TerrainPo and BuildingPo
 * objects. When a PanomapId is read, it calls populateImageUrls, which uses generateImageUrlJpg to
 * precompute every tile image URL for that panomap. Both URL builders read the static
 * Model.urlPrefix at call time. Elements whose names match no branch are ignored.
 */
package com.velvorix.rdfviewer.augmented.reality;

import com.velvorix.RDF_Viewer.util.XMLTools;
import com.velvorix.rdfviewer.augmented.reality.po.BuildingPo;
import com.velvorix.rdfviewer.augmented.reality.po.MediaPo;
import com.velvorix.rdfviewer.augmented.reality.po.MetacellPo;
import com.velvorix.rdfviewer.augmented.reality.po.PanomapPo;
import com.velvorix.rdfviewer.augmented.reality.po.TerrainPo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * parse metacell's xml file.
 */
public class MetacellParser {

	public MetacellParser () {
		
	}
	
	/**
	 * Returns an empty MetacellPo when file is null. Names are matched exactly and
	 * case-sensitively, except in the Buildings block. Numbers other than the bounding-box corners
	 * are parsed with no trim or blank check, so whitespace or empty text there throws
	 * NumberFormatException. If the root holds several Metacell elements, all of them write into
	 * the same MetacellPo, and later values replace earlier ones.
	 */
	public MetacellPo parseMetaCellFile(Long quadBlockId, File file) throws SAXException, IOException, ParserConfigurationException {
		
		MetacellPo metacellPo = new MetacellPo();
		if(file != null) {
			metacellPo.setMetacellXMLFile(file);
			InputStream is = new FileInputStream(file);
			XMLTools xmlTools = new XMLTools();
			Document doc = xmlTools.parseDocument(is);

			Element root = doc.getDocumentElement();
			// Only direct children of the root element are scanned, so a Metacell nested one level
			// deeper is not found.
			NodeList nodes = root.getChildNodes();

			for (int i = 0; i < nodes.getLength(); i++) {

			    Node node = nodes.item(i);

			    if (node instanceof Element) {
			        
					Element metacellNode = ((Element) node);
					
					if (metacellNode.getNodeName().equals("Metacell")) {
						
						metacellPo.setQuadBlockId(quadBlockId);
						
						NodeList metaCellNodeChildren = metacellNode.getChildNodes();
						for (int j = 0; j < metaCellNodeChildren.getLength(); j++) {
							Node node1 = metaCellNodeChildren.item(j);
							if(node1.getNodeName().equals("ID")) {
								// The ID text is not trimmed, so surrounding whitespace makes
								// Long.valueOf throw.
								metacellPo.setMetacellId(Long.valueOf(node1.getTextContent()));
								
							} else if(node1.getNodeName().equals("Position")) {
								
								NodeList boundingBoxPoints = node1.getChildNodes();
								
								for (int k = 0; k < boundingBoxPoints.getLength(); k++) {
									Node boundingBoxPointsNode = boundingBoxPoints.item(k);
									
									if(boundingBoxPointsNode.getNodeName().equals("Lat_LL_Corner")) {
										String str = boundingBoxPointsNode.getTextContent();
										// Blank corner text is skipped, leaving whatever value the
										// MetacellPo already held for that corner.
										if(str != null && str.trim().length() >0 )
											metacellPo.setBboxLowerLeftLat(Double.valueOf(str.trim()));
									} else if(boundingBoxPointsNode.getNodeName().equals("Lon_LL_Corner")) {
										String str = boundingBoxPointsNode.getTextContent();
										if(str != null && str.trim().length() >0 )
											metacellPo.setBboxLowerLeftLon(Double.valueOf(str.trim()));
									} else if(boundingBoxPointsNode.getNodeName().equals("Lat_UR_Corner")) {
										String str = boundingBoxPointsNode.getTextContent();
										if(str != null && str.trim().length() >0 )
											metacellPo.setBboxUpperRightLat(Double.valueOf(str.trim()));
									} else if(boundingBoxPointsNode.getNodeName().equals("Lon_UR_Corner")) {
										String str = boundingBoxPointsNode.getTextContent();
										if(str != null && str.trim().length() >0 )
											metacellPo.setBboxUpperRightLon(Double.valueOf(str.trim()));
									}
								}
								
								// Builds a closed ring of five (lat, lon, 0) triples in the order
								// LL, (UR lat, LL lon), UR, (LL lat, UR lon), LL. For example,
								// LL=(10,20) and UR=(11,21) give 10,20,0, 11,20,0, 11,21,0,
								// 10,21,0, 10,20,0. It runs after all Position children are read,
								// so any corner missing there keeps its earlier value.
								metacellPo.setMetacellBboxLatLonZ(
										new double[]{metacellPo.getBboxLowerLeftLat(), metacellPo.getBboxLowerLeftLon(), 0f , 
											metacellPo.getBboxUpperRightLat(), metacellPo.getBboxLowerLeftLon(), 0f , 
											metacellPo.getBboxUpperRightLat(), metacellPo.getBboxUpperRightLon(), 0f , 
											metacellPo.getBboxLowerLeftLat(), metacellPo.getBboxUpperRightLon(), 0f , 
											metacellPo.getBboxLowerLeftLat(), metacellPo.getBboxLowerLeftLon(), 0f});
							
							} else if(node1.getNodeName().equals("Panomaps")) {
								// One new list is made per Panomaps element, so a second Panomaps
								// element replaces the panomaps of the first.
								List<PanomapPo> panomapPos = new ArrayList<PanomapPo>();
								NodeList nodeList = node1.getChildNodes();
								for (int k = 0; k < nodeList.getLength(); k++) {
									Node node2 = nodeList.item(k);//Panomap
									if(node2 != null && node2.getNodeName().equals("Panomap")) {
										PanomapPo panomapPo = new PanomapPo();
										NodeList nodeList2 = node2.getChildNodes();
										
										for (int l = 0; l < nodeList2.getLength(); l++) {
											Node node2C = nodeList2.item(l);
											if(node2C.getNodeName().equals("PanomapId")) {
												panomapPo.panomapId = node2C.getTextContent();
												// populateImageUrls builds URLs from panomapId, so
												// it must run after the id is set.
												panomapPo = populateImageUrls(panomapPo);
												// The metacell id is copied at this moment, so it is
												// correct only if the Metacell's ID element comes
												// before Panomaps in the document.
												panomapPo.metacellId = metacellPo.getMetacellId();
												panomapPo.quadBlockId = quadBlockId;
											}
											
											// This list is created on the first child node of any
											// kind, so a panomap with at least one child has a
											// non-null mediaPos even when it has no Media element.
											if(panomapPo.mediaPos == null) {
												panomapPo.mediaPos = new ArrayList<MediaPo>();
											}
											
											if(node2C.getNodeName().equals("Media")) {//Media
												
												MediaPo mediaPo = new MediaPo();
												NodeList node2CList = node2C.getChildNodes();
												
												for (int m = 0; m < node2CList.getLength(); m++) {
													Node node3C = node2CList.item(m);
													if(node3C.getNodeName().equals("Type")) {
														mediaPo.type = node3C.getTextContent();
													} else if(node3C.getNodeName().equals("Resolution")) {
														// Resolution text is not trimmed, so padded text
														// throws NumberFormatException.
														mediaPo.resolution = Integer.valueOf(node3C.getTextContent());
													} else if(node3C.getNodeName().equals("URL")) {
														mediaPo.url = node3C.getTextContent();
													}
												}
												// Media entries are kept in document order, one
												// MediaPo per Media element.
												panomapPo.mediaPos.add(mediaPo);
											} else if(node2C.getNodeName().equals("Position")) {//Position
												
												NodeList node2CList = node2C.getChildNodes();
												for (int m = 0; m < node2CList.getLength(); m++) {
													Node node4C = node2CList.item(m);
													if(node4C.getNodeName().equals("Latitude")) {
														panomapPo.cameraPositionLat = Double.valueOf(node4C.getTextContent());
													} else if(node4C.getNodeName().equals("Longitude")) {
														panomapPo.cameraPositionLon = Double.valueOf(node4C.getTextContent());
													} else if(node4C.getNodeName().equals("Altitude")) {
														panomapPo.cameraPositionAlt = Double.valueOf(node4C.getTextContent());
													}
												}
											} else if(node2C.getNodeName().equals("CameraOrientation")) {//CameraOrientation
												
												NodeList node2CList = node2C.getChildNodes();
												for (int m = 0; m < node2CList.getLength(); m++) {
													Node node4C = node2CList.item(m);
													if(node4C.getNodeName().equals("Heading")) {
														panomapPo.cameraOrientationHeading = Double.valueOf(node4C.getTextContent());
													} else if(node4C.getNodeName().equals("Attitude")) {
														panomapPo.cameraOrientationAttitude = Double.valueOf(node4C.getTextContent());
													} else if(node4C.getNodeName().equals("Bank")) {
														panomapPo.cameraOrientationBank = Double.valueOf(node4C.getTextContent());
													}
												}
											} else if(node2C.getNodeName().equals("Terrain")) {//Terrain
												
												// terrainPos and buildingPos are created only when
												// such an element appears, so unlike mediaPos they
												// stay null for a panomap that has none.
												if(panomapPo.terrainPos == null) {
													panomapPo.terrainPos = new ArrayList<TerrainPo>();
												}
												TerrainPo terrainPo = new TerrainPo();
												NodeList node2CList = node2C.getChildNodes();
												
												for (int m = 0; m < node2CList.getLength(); m++) {
													Node node4C = node2CList.item(m);
													if(node4C.getNodeName().equals("ID")) {
														
														terrainPo.terrainId = node4C.getTextContent();
													} else if(node4C.getNodeName().equals("Type")) {
														
														terrainPo.type = node4C.getTextContent();
													} else if(node4C.getNodeName().equals("Visibility")) {
														terrainPo.visibility = Double.valueOf(node4C.getTextContent());
													} else if(node4C.getNodeName().equals("Package")) {
														terrainPo.packagePath = node4C.getTextContent();
													}
												}
												panomapPo.terrainPos.add(terrainPo);
											} else if(node2C.getNodeName().equals("Buildings")) {
												
												if(panomapPo.buildingPos == null) {
													
													panomapPo.buildingPos = new ArrayList<BuildingPo>();
												}
												BuildingPo buildingPo = new BuildingPo();
												NodeList node2CList = node2C.getChildNodes();
												for (int m = 0; m < node2CList.getLength(); m++) {
													Node node4C = node2CList.item(m);
													// Child names here are compared ignoring case, so
													// "id" and "ID" both match.
													if(node4C.getNodeName().equalsIgnoreCase("ID")) {
														
														buildingPo.id = node4C.getTextContent();
													} else if(node4C.getNodeName().equalsIgnoreCase("Type")) {
														buildingPo.type = node4C.getTextContent();
													} else if(node4C.getNodeName().equalsIgnoreCase("Visibility")) {
														buildingPo.visibility = Double.valueOf(node4C.getTextContent());
													} else if(node4C.getNodeName().equalsIgnoreCase("Package")) {
														buildingPo.packagePath = node4C.getTextContent();
														if(node4C.getTextContent() != null && node4C.getTextContent().trim().length() > 0) {
															// The URL uses the trimmed Package text, while
															// packagePath keeps it untrimmed. For example, "
															// pkg/b1 " gives urlPrefix + "/pkg/b1.cs3d.zip".
															// Blank text leaves url unset.
															buildingPo.url = Model.urlPrefix + "/" + node4C.getTextContent().trim()+".cs3d.zip";
														}
													}
												}
												panomapPo.buildingPos.add(buildingPo);
											} else if(node2C.getNodeName().equals("Terrain")) {//Terrain
												
												if(panomapPo.terrainPos == null) {
													panomapPo.terrainPos = new ArrayList<TerrainPo>();
												}
												TerrainPo terrainPo = new TerrainPo();
												NodeList node2CList = node2C.getChildNodes();
												
												for (int m = 0; m < node2CList.getLength(); m++) {
													Node node4C = node2CList.item(m);
													if(node4C.getNodeName().equals("ID")) {
														
														terrainPo.terrainId = node4C.getTextContent();
													} else if(node4C.getNodeName().equals("Type")) {
														
														terrainPo.type = node4C.getTextContent();
													} else if(node4C.getNodeName().equals("Visibility")) {
														terrainPo.visibility = Double.valueOf(node4C.getTextContent());
													} else if(node4C.getNodeName().equals("Package")) {
														terrainPo.packagePath = node4C.getTextContent();
													}
												}
												panomapPo.terrainPos.add(terrainPo);
											}
										}
										panomapPos.add(panomapPo);
									}
									// This runs once for each child node of Panomaps with the same
									// list, so the final value is the complete list. If Panomaps
									// has no child nodes, this never runs and panomapPos keeps its
									// earlier value.
									metacellPo.setPanomapPos(panomapPos);
								}
							}
						}
					}
			    }
			}
		}
		return metacellPo;
	}
	
	/**
	 * Fills imageUrlMap with one [face][x][y] URL array per resolution from RESOLUTION_LOW to
	 * RESOLUTION_ULTRA inclusive. It also puts an equally shaped array of null BufferedImages into
	 * bufferedImageMap. The panomap is changed in place and returned.
	 */
	private PanomapPo populateImageUrls(PanomapPo panomapPo){
		
		for(int resolutionIdx = Model.RESOLUTION_LOW; resolutionIdx <=Model.RESOLUTION_ULTRA; resolutionIdx++) {
			
			int incr = resolutionIdx - Model.RESOLUTION_LOW;
			// The grid side doubles with each level above RESOLUTION_LOW: 1×1 at LOW, 2×2 at
			// LOW+1, 4×4 at LOW+2.
			int maxIdx = (int)Math.pow(2, incr);
			String[][][] images = new String[6][maxIdx][maxIdx];
			BufferedImage[][][] bufferedImages = new BufferedImage[6][maxIdx][maxIdx];
			
			for(int faceIdx = 0; faceIdx < 6; faceIdx++) {
				
				for(int xIdx = 0; xIdx < maxIdx; xIdx++) {
					
					
					for(int yIdx = 0; yIdx < maxIdx; yIdx++) {
						
						// Every cell is null when generateImageUrlJpg cannot split the panomap id.
						images[faceIdx][xIdx][yIdx] = generateImageUrlJpg(panomapPo.panomapId, resolutionIdx, faceIdx, xIdx, yIdx);
					}
				}
			}
			panomapPo.imageUrlMap.put(resolutionIdx, images);
			panomapPo.bufferedImageMap.put(resolutionIdx, bufferedImages);
		}
		 
		return  panomapPo;
	}

	/**
	 * Takes the text after the first '/' and adds directories made from its first eight characters
	 * before the full text. For example, "ab/123456789" becomes "ab/0012/34/56/78/123456789". With
	 * resolution 2, face 0, x 1 and y 0, that gives urlPrefix +
	 * "/ab/0012/34/56/78/123456789_r2_f0_x1_y0.jpg".
	 */
	public String generateImageUrlJpg(String panomapId, int resolution, int faceIdx, int xIdx, int yIdx) {
		int i = panomapId.indexOf("/");
		// Returns null when there is no '/' or the id starts with one. Fewer than eight characters
		// after the '/' make substring throw StringIndexOutOfBoundsException.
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
