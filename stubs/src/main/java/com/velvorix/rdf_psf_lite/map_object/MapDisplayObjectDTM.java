package com.velvorix.rdf_psf_lite.map_object;

/**
 * Stand-in for the map viewer host's DTM file: a height matrix in metres over a box, row 0 at the
 * bottom, column 0 at the left, the last row and column on the box's edges.
 */
public class MapDisplayObjectDTM extends MapDisplayObject {

	public int[][] heightMatrix;
	private final double[] boundingBox;

	/** boundingBox as {left, right, bottom, top}. */
	public MapDisplayObjectDTM(String name, double[] boundingBox, int[][] heightMatrix) {
		this.name = name;
		this.boundingBox = boundingBox;
		this.heightMatrix = heightMatrix;
		latLonZ = new double[] {(boundingBox[2] + boundingBox[3]) / 2, (boundingBox[0] + boundingBox[1]) / 2, 0};
	}

	@Override
	public double[] getBoundingBox() {
		return boundingBox;
	}

	public double getLatOfMatrixRow(int row) {
		return boundingBox[2] + row * (boundingBox[3] - boundingBox[2]) / (heightMatrix.length - 1);
	}

	public double getLonOfMatrixCol(int col) {
		return boundingBox[0] + col * (boundingBox[1] - boundingBox[0]) / (heightMatrix[0].length - 1);
	}

	/** The height of the matrix cell nearest to the point. */
	public int getHeight(double lat, double lon) {
		int row = (int) Math.round((lat - boundingBox[2]) / (boundingBox[3] - boundingBox[2]) * (heightMatrix.length - 1));
		int col = (int) Math.round((lon - boundingBox[0]) / (boundingBox[1] - boundingBox[0]) * (heightMatrix[0].length - 1));
		return heightMatrix[row][col];
	}
}
