package com.velvorix.rdfviewer.augmented.reality.utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class is concerned about a block of fixed angular size which belongs to a certain level.<br/>
 * There are 32 levels, from 0 to 31 inclusive. Each level L consists of 2 to the power of L columns and 2 to the power of L-1 rows of equally sized quad
 * blocks. <br/>
 * Thus, on each level:<br/>
 * <ul>
 * <li>total number of blocks is 2^(2L-1),</li>
 * <li>block angular span is 360/2^L degrees by longitude and 180/2^(L-1) degrees by latitude,</li>
 * <li>column number range is [0, 2^L &ndash; 1],</li>
 * <li>row number range is [0, 2^(L-1) &ndash; 1].</li>
 * </ul>
 */
public class MosQuadBlock {

    /**
     * The minimum level at which the globe consists of a single block.
     */
    public static final int MIN_LEVEL = 0;

    /**
     * The maximum level which is supported.
     */
    public static final int MAX_LEVEL = 31;

    /**
     * The level that this block belongs to.
     */
    private int level;

    /**
     * The column that this block belongs to.
     */
    private int x;

    /**
     * The row that this block belongs to.
     */
    private int y;

    /**
     * The angular size of the block on a certain level.
     */
    private double angularSize;

    /**
     * A convenience method to test if the level is legal.
     *
     * @param level a level to check.
     *
     * @throws IllegalArgumentException if the level is out of bounds. The bounds are [MIN_LEVEL..MAX_LEVEL].
     */
    private static void testLevel(final int level) {
        // The shift-based checks and getBlockAngularSize assume a level in [0, 31], so this test
        // runs before them.
        if (level < MIN_LEVEL || level > MAX_LEVEL) {
            throw new IllegalArgumentException(String.format("Levels from %d up to %d are supported, but given [%d]", MIN_LEVEL, MAX_LEVEL, level));
        }
    }

    /**
     * A convenience method to test if a column is legal at given level.
     *
     * @param x a column to test.
     * @param level a level at which this column is verified.
     *
     * @throws IllegalArgumentException if the column is out of bounds for a certain level. The bounds are [0..2^level &ndash;1].
     */
    private static void testXAtLevel(final int x, final int level) {
        // At level 31, 1 << 31 wraps to Integer.MIN_VALUE, and subtracting 1 wraps again to
        // Integer.MAX_VALUE, which is 2^31 - 1.
        final int xMax = (1 << level) - 1;
        if (x < 0 || x > xMax) {
            throw new IllegalArgumentException(String.format("X is out of bounds. Must be [0..%d], but given [%d]", xMax, x));
        }
    }

    /**
     * A convenience method to test if a row is legal at given level.
     *
     * @param y a row to test.
     * @param level a level at which this row is verified.
     *
     * @throws IllegalArgumentException if the row is out of bounds for a certain level. The bounds are [0..2^(level-1) &ndash;1].
     */
    private static void testYAtLevel(final int y, final int level) {
        // Integer division gives 2^(level-1) - 1 for level 1 and above, and 0 at level 0. For
        // example, level 3 gives 7 / 2 = 3.
        final int yMax = ((1 << level) - 1) / 2;
        if (y < 0 || y > yMax) {
            throw new IllegalArgumentException(String.format("Y is out of bounds. Must be [0..%d], but given [%d]", yMax, y));
        }
    }

    /**
     * Creates a new block that lies on a level, on a column and on a row.
     *
     * @param x a column number, naturals starting from 0 and increasing toward 180 degree longitude. At zero level there's only a single column, 0.
     * @param y a row number, naturals starting from 0 and increasing toward +90 degree latitude. At zero level there's only a single row, 0.
     * @param level a level on which the block exists. May vary from 0 to 31 inclusive.
     *
     * @throws IllegalArgumentException if 1) x, or y, or level's value is out of bounds, or if 2) x and y do not belong to valid range for a given level. Valid
     *         range for x is [0..2^level -1] and valid range for y is [0..2^(level-1) - 1].<br/>
     *         <br/>
     *         Notice, that MosQuadBlock does not belong to a certain quad tile. It's intended to become a part of such tile. The (x,y) pair does not depend on
     *         the quad tile which is used by this class.
     */
    public MosQuadBlock(int x, int y, int level) {
        // Test that input values do not exceed range bounds
        testLevel(level);
        // The level is validated first because both bound checks shift by it.
        testXAtLevel(x, level);
        testYAtLevel(y, level);

        this.level = level;
        this.x = x;
        this.y = y;

        // One size serves both axes because 180 / 2^(L-1) equals 360 / 2^L. Level 3 gives 45
        // degrees each way.
        angularSize = getBlockAngularSize(level);
    }

    /**
     * Returns a level on which this block exists.
     *
     * @return a level on which this block exists.
     */
    public int getLevel() {
        return level;
    }

    /**
     * Returns a column number for this block.
     *
     * @return a column number for this block, which belongs to the valid range [0..2^level &ndash; 1].
     * @see #MosQuadBlock(int, int, int)
     */
    public int getX() {
        return x;
    }

    /**
     * Returns a row number for this block.
     *
     * @return a row number for this block, which belongs to the valid range [0..2^(level-1) &ndash; 1].
     * @see #MosQuadBlock(int, int, int)
     */
    public int getY() {
        return y;
    }

    /**
     * Returns a unique quad block key.
     *
     * @return a long key which uniquely identifies this block. The level is being encoded at higher bits as 2^(2*level). Other bits are used for X and Y
     *         values.
     */
    public long getKey() {
        // The single bit at 2 * level marks the level. Y sits in the bits from level upward and
        // stays below that marker, since y < 2^(level-1). X fills the low level bits. For example,
        // level 2 with x=3 and y=1 gives 16 | 4 | 3 = 23, and level 0 gives 1.
        return (1L << (level * 2)) | ((long) y << level) | (x);
    }

    /**
     * Computes the left longitudinal edge of the block.
     *
     * @return the left longitudinal edge of the block, in decimal degrees. Longitudes are increasing eastwards. Values come from the range [-180, 180], although
     *         the range may be artificially extended due to the floating point calculation errors.
     *
     * @see #getRightLongitude()
     * @see #getBottomLatitude()
     * @see #getTopLatitude()
     */
    public double getLeftLongitude() {
        return angularSize * x - 180.0;
    }

    /**
     * Computes the right longitudinal edge of the block.
     *
     * @return the right longitudinal edge of the block, in decimal degrees. Longitudes are increasing eastwards. Values come from the range [-180, 180],
     *         although the range may be artificially extended due to the floating point calculation errors.
     *
     * @see #getLeftLongitude()
     * @see #getBottomLatitude()
     * @see #getTopLatitude()
     */
    public double getRightLongitude() {
        return angularSize * (x + 1) - 180.0;
    }

    /**
     * Computes the bottom latitudinal edge of the block.
     *
     * @return the bottom latitudinal edge of the block, in decimal degrees. Latitudes are positive in the northern hemisphere and negative in the southern
     *         hemisphere. Values come from the range [-90, 90], although the range may be artificially extended due to the floating point calculation errors.
     *
     * @see #getLeftLongitude()
     * @see #getRightLongitude()
     * @see #getTopLatitude()
     */
    public double getBottomLatitude() {
        // This uses the same angularSize as longitude, so row 0 starts at -90. At level 2 (90
        // degrees), rows 0 and 1 cover [-90, 0] and [0, 90].
        return angularSize * y - 90.0;
    }

    /**
     * Computes the top latitudinal edge of the block.
     *
     * @return the top latitudinal edge of the block, in decimal degrees. Latitudes are positive in the northern hemisphere and negative in the southern
     *         hemisphere. Values come from the range [-90, 90], although the range may be artificially extended due to the floating point calculation errors.
     *
     * @see #getLeftLongitude()
     * @see #getRightLongitude()
     * @see #getBottomLatitude()
     */
    public double getTopLatitude() {
        // The level 0 block spans 360 degrees, so its top is held at the pole.
        return Math.min(angularSize * (y + 1) - 90.0, 90.0);
    }

    /**
     * Returns a quad block which is specified by a geographical point and a level at which this block exists.
     *
     * @param latitude point's latitude expressed in degrees, North is positive, South is negated values.
     * @param longitude point's longitude expressed in degrees, East is positive, West is negated values.
     * @param level level for this block to reside on, that is a number from 0 to 31.
     *
     * @return a quad block which was specified by location and level.
     *
     * @throws IllegalArgumentException if the level is illegal.
     */
    public static MosQuadBlock getBlockAroundLatLon(double latitude, double longitude, int level) {
        testLevel(level);

        // This wraps the longitude into [-180, 180). For example, 190 becomes -170, and 180
        // becomes -180.
        longitude -= Math.floor((longitude + 180.0) / 360.0) * 360.0;
        double angularSize = getBlockAngularSize(level);
        int maxRow = (1 << (level - 1)) - 1;
        int column = (int) ((longitude + 180.0) / angularSize);
        // The clamp puts latitude 90 and anything beyond the poles into the edge rows. At level 2,
        // latitude 90 gives 180 / 90 = 2, which is clamped to 1.
        int row = Math.max(0, Math.min(maxRow, (int) ((latitude + 90.0) / angularSize)));

        return new MosQuadBlock(column, row, level);
    }

    /**
     * Returns a quad block that is represented by an encoded key.
     *
     * @param key a quad block key to parse.
     *
     * @return a quad block that corresponds to a given key.
     *
     * @throws IllegalArgumentException if the key is not a valid quad block key, or if the key contains a row number, or a column number, or a level which is
     *         out of the valid range.
     */
    public static MosQuadBlock getBlockForKey(final long key) {
        // This is the index of the highest set bit, which must be the level marker at 2 * level.
        // Zero and negative keys give -1 and 63, which are odd, so they are rejected.
        int doubleLevel = 63 - Long.numberOfLeadingZeros(key);
        if ((doubleLevel & 1) != 0) {
            throw new IllegalArgumentException("Argument does not seem to be a valid quad block key: [" + key + "]");
        }

        int level = doubleLevel / 2;
        // One mask serves both fields. Any y that is too large for the level is rejected by the
        // constructor. For example, key 23 has its top bit at 4, so level is 2 and mask is 3,
        // giving x = 3 and y = (23 >> 2) & 3 = 1.
        int mask = (1 << level) - 1;
        int x = (int) (key & mask);
        int y = (int) ((key >> level) & mask);

        return new MosQuadBlock(x, y, level);
    }

    /**
     * Returns an ancestor block of this block.
     *
     * @param ancestorLevel the ancestor level.
     * @return an ancestor block of this block at upper levels.
     * @see #getDescendants(int)
     */
    public MosQuadBlock getAncestor(final int ancestorLevel) {
        testLevel(ancestorLevel);

        final int lvlDiff = getLevel() - ancestorLevel;
        if (lvlDiff < 0) {
            throw new IllegalArgumentException(String.format("The ancestor level [%d] can't be more detailed than the block level [%d]", ancestorLevel, getLevel()));
        }

        // Coordinates are never negative, so division rounds down to the covering block. For
        // example, x=5 at level 3 becomes 5 / 4 = 1 at level 1.
        return new MosQuadBlock(getX() / (1 << lvlDiff), getY() / (1 << lvlDiff), ancestorLevel);
    }

    /**
     * Returns descendant blocks of this block.
     *
     * @param descendantsLevel the descendants level.
     *
     * @return descendant blocks of this block at lower levels.
     *
     * @see #getAncestor(int)
     */
    public Collection<MosQuadBlock> getDescendants(final int descendantsLevel) {
      testLevel(descendantsLevel);

        final int lvlDiff = descendantsLevel - getLevel();
        if (lvlDiff < 0) {
            throw new IllegalArgumentException(String.format("The block level [%d] can't be more detailed than the descendants level [%d]", getLevel(), descendantsLevel));
        }

        final ArrayList<MosQuadBlock> descendants = new ArrayList<MosQuadBlock>();

        // This yields 4^lvlDiff blocks, added row by row with x varying fastest. A lvlDiff of 0
        // returns only a copy of this block.
        final int subTilesAlongAnAxis = 1 << lvlDiff;
        for (int j = 0; j < subTilesAlongAnAxis; ++j) {
            for (int i = 0; i < subTilesAlongAnAxis; ++i) {
                descendants.add(new MosQuadBlock(getX() * subTilesAlongAnAxis + i, getY() * subTilesAlongAnAxis + j, descendantsLevel));
            }
        }

        return descendants;
    }

    /**
     * Computes the block angular size in degrees for a given level.
     *
     * @param level a level at which angular size is computed.
     *
     * @return the block angular size in degrees for a given level.
     */
    private static double getBlockAngularSize(final int level) {
        // Level 1 gives 180 degrees and level 3 gives 45. The long shift keeps level 31 positive.
        return 360.0 / (1L << level);
    }

    @Override
    public String toString() {
        return String.format("MosQuadBlock [level=%s, x=%s, y=%s, angularSize=%s]", level, x, y, angularSize);
    }
}
