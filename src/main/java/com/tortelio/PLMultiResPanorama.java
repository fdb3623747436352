/*
 * Builds and draws a cube made of square tiles at several levels of detail, where level L splits
 * each of the six faces into 2^L by 2^L tiles. setLevels counts the tiles, sizes the float arrays
 * and calls setcubeBuffer, which writes four vertices and four texture coordinates per tile and
 * publishes them as the static buffers, so setLevels has to run before internalRender can draw
 * anything. internalRender walks the tiles in the same level, face, tile order, so a tile's
 * position in that walk is both its texture index and its offset in the buffers.
 * bindTextureByIndex chooses each tile's texture and falls back to a preview texture, and the
 * setImage overloads load textures into slots by index or by face orientation.
 */
package com.tortelio;

import com.tortelio.enumerations.PLCubeFaceOrientation;
import com.tortelio.hotspots.PLIHotspot;
import com.tortelio.utils.PLLog;
import com.tortelio.utils.PLUtils;

import java.nio.FloatBuffer;
import java.util.List;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * <p>
 * Multi resolution 360 panorama class.
 * </p>
 */
public class PLMultiResPanorama extends PLPanoramaBase {
    public static final float kR = 1f;

    /**
     * Static, so every instance draws whichever mesh setcubeBuffer built last; both buffers are
     * replaced together at the end of that method.
     */
    public static FloatBuffer sCubeBuffer;
    public static FloatBuffer sTextureCoordsBuffer;

    /**
     * Sum of 4^i over the levels, added up in setLevels; three levels give 1 + 4 + 16 = 21 tiles
     * per face, and getTilesNumber multiplies that by the six faces.
     */
    private int totalNoOfMultiTilesPerFace = 0;
    private int _levels;
    /**
     * Float count of the vertex array: faces × tiles per face × 4 vertices × 3 coordinates, e.g. 6
     * × 21 × 4 × 3 = 1512.
     */
    private int sizeOfmultiResCubeBuffer;
    private int numOfFaces = 6; // six faces a cube.
    private int pointPerVertex = 3; // x , y , z
    private int vertexPerTile = 4; // vertices per tile
    private int textureCoorPerTile = 4;
    private int textureCoorPerpoint = 2;

    /**
     * Backing arrays for the two buffers; setLevels allocates them and setcubeBuffer fills them
     * tile by tile, 12 floats and 8 floats per tile.
     */
    private float vertexFloatArray[];
    private float textureCoorArray[];

    /**
     * getPreviewTilesOrder returns this same shared array rather than a copy, so changing an
     * element changes it for every instance.
     */
    public static final int[] sPreviewTilesOrder = new int[]{1, 3, 0, 2, 4, 5};

    /**
     * Scratch grid of (2^L + 1)² points that setcubeBuffer rebuilds for every face; after a build
     * it holds the grid of the last face of the last level.
     */
    public Vector<point> points = new Vector<point>();

    /**
     * Default constructor
     */
    public PLMultiResPanorama() {
        super();
    }

    /**
     * This method binds the texture at particular index if present, else binds the preview texture.
     */
    public boolean bindTextureByIndex(GL10 gl10, int index) {
        // Looks up the full texture at the tile index first. A missing entry or a texture id of 0
        // counts as not loaded and sends the lookup to the preview array at the same index.
        // Returns false when neither has a usable texture, which makes internalRender skip the
        // tile for this frame.
        try {
            boolean result = true;
            PLITexture texture = this.getTextures()[index];
            if (texture == null || (texture.getTextureId(gl10) == 0)) {
                // The preview fallback exists only for indices inside the preview array; with six
                // previews that is indices 0 to 5, which internalRender gives to the single tile
                // of each face at level 0.
                if (this.getPreviewTextures().length - 1 >= index) {
                    PLITexture textureP = this.getPreviewTextures()[index];
                    if (textureP == null || (textureP.getTextureId(gl10) == 0))
                        result = false;
                    else
                        gl10.glBindTexture(GL10.GL_TEXTURE_2D, textureP.getTextureId(gl10));
                } else
                    result = false;
            } else {
                // Once the full texture is bound, the preview at the same index goes to
                // removePreviewTextureAtIndex, so later frames bind the full texture directly; a
                // failure there is only logged and the method still returns true.
                gl10.glBindTexture(GL10.GL_TEXTURE_2D, texture.getTextureId(gl10));
                try {
                    if (this.getPreviewTextures().length - 1 >= index)
                        if (this.getPreviewTextures()[index] != null)
                            this.removePreviewTextureAtIndex(index, true);
                } catch (Throwable ex) {
                    PLLog.error("PLMultiResPanorama::bindTextureByIndex", ex);
                }
            }
            return result;
        } catch (Throwable ex) {
            // Any throwable, including an index past the end of the texture array, is logged and
            // reported as false, so rendering moves on to the next tile.
            PLLog.error("PLMultiResPanorama::bindTextureByIndex", ex);
            return false;
        }
    }

    @Override
    public int[] getPreviewTilesOrder() {
        return sPreviewTilesOrder;
    }

    @Override
    public int getPreviewTilesNumber() {
        // One preview per cube face, matching the six entries of sPreviewTilesOrder.
        return 6;
    }

    @Override
    public int getTilesNumber() {
        // Full tile count across all levels and faces; with three levels this is 21 × 6 = 126.
        return this.totalNoOfMultiTilesPerFace * numOfFaces;
    }

    @Override
    public void internalRender(GL10 gl10, PLIRenderer object) {
        // Sets the GL state, points GL at the shared vertex and texture coordinate buffers, draws
        // every tile whose texture can be bound, and turns these switches off again at the end.
        gl10.glEnable(GL10.GL_TEXTURE_2D);
        gl10.glEnable(GL10.GL_CULL_FACE);
        // Front-facing triangles are culled, so which side of each tile shows depends on the
        // vertex order that setcubeBuffer picks for each face.
        gl10.glCullFace(GL10.GL_FRONT);
        gl10.glShadeModel(GL10.GL_SMOOTH);
        // The minification filter applies to whatever texture is bound at this point, before any
        // tile texture is bound in the loop below.
        gl10.glTexParameterx(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);

        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        // Three floats per vertex and two per texture coordinate, matching pointPerVertex and
        // textureCoorPerpoint used when the arrays were filled.
        gl10.glVertexPointer(3, GL10.GL_FLOAT, 0, sCubeBuffer);
        gl10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, sTextureCoordsBuffer);

        // Never reset between levels or faces, so it stays equal to the tile's position in the
        // order setcubeBuffer filled the arrays.
        int cumulativeTileValue = 0; // value used for binding texture

        for (int currLevel = 0; currLevel < this._levels; currLevel++) {
            for (int currFace = 0; currFace < numOfFaces; currFace++) {
                // each face of this level has 4^level tiles
                int faceStartTile = cumulativeTileValue;

                // Covers 4^level consecutive indices for this face; at level 1, after the six
                // level-0 tiles, face 0 takes indices 6 to 9 and face 1 takes 10 to 13.
                for (; cumulativeTileValue < (int)Math.pow(2,(2 * currLevel)) + faceStartTile ; cumulativeTileValue++) {

                    if (bindTextureByIndex(gl10, cumulativeTileValue)) {
                        // The normal points along the axis that setcubeBuffer holds fixed for this
                        // face: z = +1, z = -1, x = +1, x = -1, y = +1, y = -1 for faces 0 to 5.
                        if (currFace == 0) {
                            gl10.glNormal3f(0f, 0f, 1f);
                        } else if (currFace == 1) {
                            gl10.glNormal3f(0f, 0f, -1f);
                        } else if (currFace == 2) {
                            gl10.glNormal3f(+1f, 0f, 0f);
                        } else if (currFace == 3) {
                            gl10.glNormal3f(-1f, 0f, 0f);
                        } else if (currFace == 4) {
                            gl10.glNormal3f(0f, +1f, 0f);
                        } else if (currFace == 5) {
                            gl10.glNormal3f(0f, -1f, 0f);
                        }

                        // Each tile owns four consecutive vertices, so tile 7 starts at vertex 28,
                        // and its four vertices form two triangles of the strip.
                        gl10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, (cumulativeTileValue*vertexPerTile),vertexPerTile);
                    }


                }
            }
        }

        gl10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl10.glDisable(GL10.GL_CULL_FACE);
        gl10.glDisable(GL10.GL_TEXTURE_2D);

    }

    public void setImage(PLIImage image) {
        // A null image is ignored. Only a vertical strip of six squares is accepted, with width at
        // most 1024 and height exactly six widths, e.g. 512 × 3072; any other shape is skipped
        // silently.
        if (image != null) {
            int width = image.getWidth();
            int height = image.getHeight();
            if (width <= 1024 && height % width == 0 && height / width == 6) {
                // Square k of the strip, cropped at vertical offset k × width, goes to the slot
                // numbered by the orientation's ordinal, in strip order left, front, right, back,
                // up, down.
                this.setTexture(new PLTexture(PLImage.crop(image, 0, 0, width, width)), PLCubeFaceOrientation.PLCubeFaceOrientationLeft.ordinal());
                this.setTexture(new PLTexture(PLImage.crop(image, 0, width, width, width)), PLCubeFaceOrientation.PLCubeFaceOrientationFront.ordinal());
                this.setTexture(new PLTexture(PLImage.crop(image, 0, 2 * width, width, width)), PLCubeFaceOrientation.PLCubeFaceOrientationRight.ordinal());
                this.setTexture(new PLTexture(PLImage.crop(image, 0, 3 * width, width, width)), PLCubeFaceOrientation.PLCubeFaceOrientationBack.ordinal());
                this.setTexture(new PLTexture(PLImage.crop(image, 0, 4 * width, width, width)), PLCubeFaceOrientation.PLCubeFaceOrientationUp.ordinal());
                this.setTexture(new PLTexture(PLImage.crop(image, 0, 5 * width, width, width)), PLCubeFaceOrientation.PLCubeFaceOrientationDown.ordinal());
            }
        }
    }

    public boolean setImage(PLIImage image, int textureIndex) {
        // Null yields false without touching the slot; otherwise the image is wrapped in a new
        // PLTexture and the result of setTexture is returned.
        if (image == null) return false;
        return this.setTexture(new PLTexture(image), textureIndex);
    }

    public boolean setImage(PLIImage image, PLCubeFaceOrientation faceOrientation) {
        // The orientation's ordinal is used directly as the texture index.
        return this.setImage(image, faceOrientation.ordinal());
    }

    /*
     * set the cube buffer values to be rendered.
     */

    public void setLevels(int inLevels) {
        // Computes the sizes and builds the mesh before calling initializeValues; hotspots and
        // preview textures are captured and restored around that call, so whatever it does to
        // those two fields does not last.
        this._levels = inLevels;

        PLITexture tOld[] = this.getPreviewTextures();

        for (int i = 0; i < this._levels; i++) {
            // Adds 4^i tiles per face for each level i, that is 2^i by 2^i; the loop adds onto the
            // field's current value rather than assigning it.
            this.totalNoOfMultiTilesPerFace += (int) Math.pow(2, (2 * i));
        }
        this.sizeOfmultiResCubeBuffer = numOfFaces * totalNoOfMultiTilesPerFace * vertexPerTile * pointPerVertex;
        // Texture coordinate floats: faces × tiles × 4 corners × 2, e.g. 6 × 21 × 4 × 2 = 1008.
        int TextureBufferLenth = numOfFaces * totalNoOfMultiTilesPerFace * textureCoorPerTile * textureCoorPerpoint;
        vertexFloatArray = new float[this.sizeOfmultiResCubeBuffer];
        textureCoorArray = new float[TextureBufferLenth];

        // Needs _levels and both arrays set first, because setcubeBuffer indexes the arrays by
        // tile number up to the total computed above.
        this.setcubeBuffer();

        List<PLIHotspot> hot = this.mHotspots;
        this.initializeValues();
        this.mHotspots = hot;
        this.mPreviewTextures = tOld;
    }

    public boolean setTexture(PLITexture texture, PLCubeFaceOrientation orientation) {
        return this.setTexture(texture, orientation.ordinal());
    }

    /*
     * builds the vertex and texture coordinate buffers for all the levels.
     */
    public void setcubeBuffer() {

        // Tile counter shared across levels and faces; it follows the same order as
        // internalRender, so tile n lands at float 12n of the vertex array and float 8n of the
        // texture array.
        int cumTileValue = 0;
        for (int currLevel = 0; currLevel < this._levels; currLevel++) {
            // Edge length of one tile within the face's -1 to +1 span: 2 at level 0, 1 at level 1,
            // 0.5 at level 2.
            float grainValue = 2f / (float) Math.pow(2, currLevel);

            for (int currFace = 0; currFace < numOfFaces; currFace++) {

                // Tiles per side, 2^level; the point grid has one more point than this along each
                // side.
                int numberOfIncrementsOfGrain = (int)Math.pow(2, currLevel);
                tile localtile;
                Vector<tile> tilesInPlane;
                tilesInPlane = new Vector<tile>();
                // A fresh list for each face; the capacity of 4 is only the starting size, and the
                // list grows to (n + 1)² points.
                this.points = new Vector<PLMultiResPanorama.point>(4);
                // Rows are generated from the top (d2 = +1) down and columns from left to right,
                // so point index r × (n + 1) + c is row r, column c. At level 1 (n = 2, grain 1),
                // index 0 is (-1, 1), index 4 is (0, 0) and index 8 is (1, -1).
                for (int i = numberOfIncrementsOfGrain; i >=0; i--) {
                    for (int j = 0; j <= numberOfIncrementsOfGrain; j++) {
                        point p = new point();
                        // formula for point Position is (grainLength*position) - 1
                        p.d1 = j * grainValue - 1;
                        p.d2 = i * grainValue - 1;
                        points.add(p);
                    }
                }
                // Every branch takes corners from a grid cell in the same shape: lower-left,
                // lower-right, upper-left, upper-right in (d1, d2). The branches differ only in
                // the order they visit cells, which decides which texture index each tile of the
                // face gets. For faces 0 and 5, rows go from top to bottom and, within a row, from
                // right to left.
                if (currFace == 0 || currFace == 5) {
                    for (int i = 0; i < numberOfIncrementsOfGrain; i++) {
                        for (int j = numberOfIncrementsOfGrain - 1; j >= 0; j--) {
                            localtile = new tile();
                            // Row i + 1 lies below row i, so corners 0 and 1 form the cell's
                            // bottom edge and corners 2 and 3 its top edge.
                            localtile.corners.add(points.get((i + 1) * ((int) Math.pow(2, currLevel) + 1) + j));
                            localtile.corners.add(points.get((i + 1) * ((int) Math.pow(2, currLevel) + 1) + j + 1));
                            localtile.corners.add(points.get(i * ((int) Math.pow(2, currLevel) + 1) + j));
                            localtile.corners.add(points.get(i * ((int) Math.pow(2, currLevel) + 1) + j + 1));
                            tilesInPlane.add(localtile);
                        }
                    }
                } else if (currFace == 1) {
                    // Face 1 visits rows from top to bottom and columns from left to right.
                    for (int i = 0; i < numberOfIncrementsOfGrain; i++) {
                        for (int j = 0; j < numberOfIncrementsOfGrain; j++) {
                            localtile = new tile();
                            localtile.corners.add(points.get((i + 1) * ((int) Math.pow(2, currLevel) + 1) + j));
                            localtile.corners.add(points.get((i + 1) * ((int) Math.pow(2, currLevel) + 1) + j + 1));
                            localtile.corners.add(points.get(i * ((int) Math.pow(2, currLevel) + 1) + j));
                            localtile.corners.add(points.get(i * ((int) Math.pow(2, currLevel) + 1) + j + 1));
                            tilesInPlane.add(localtile);
                        }
                    }
                } else if (currFace == 2) {
                    // Faces 2 and 3 swap the roles of i and j, so the outer loop walks columns
                    // from right to left; within each column, face 2 walks rows from bottom to
                    // top.
                    for (int i = numberOfIncrementsOfGrain - 1; i >= 0; i--) {
                        for (int j = numberOfIncrementsOfGrain - 1; j >= 0; j--) {
                            localtile = new tile();
                            localtile.corners.add(points.get((j + 1) * ((int) Math.pow(2, currLevel) + 1) + i));
                            localtile.corners.add(points.get((j + 1) * ((int) Math.pow(2, currLevel) + 1) + i + 1));
                            localtile.corners.add(points.get(j * ((int) Math.pow(2, currLevel) + 1) + i));
                            localtile.corners.add(points.get(j * ((int) Math.pow(2, currLevel) + 1) + i + 1));
                            tilesInPlane.add(localtile);
                        }
                    }
                } else if (currFace == 3) {
                    // Face 3 also walks columns from right to left, but walks rows from top to
                    // bottom.
                    for (int i = numberOfIncrementsOfGrain - 1; i >= 0; i--) {
                        for (int j = 0; j < numberOfIncrementsOfGrain; j++) {
                            localtile = new tile();
                            localtile.corners.add(points.get((j + 1) * ((int) Math.pow(2, currLevel) + 1) + i));
                            localtile.corners.add(points.get((j + 1) * ((int) Math.pow(2, currLevel) + 1) + i + 1));
                            localtile.corners.add(points.get(j * ((int) Math.pow(2, currLevel) + 1) + i));
                            localtile.corners.add(points.get(j * ((int) Math.pow(2, currLevel) + 1) + i + 1));
                            tilesInPlane.add(localtile);
                        }
                    }
                } else if (currFace == 4) {
                    // Face 4 walks rows from bottom to top and columns from right to left.
                    for (int i = numberOfIncrementsOfGrain - 1; i >= 0; i--) {
                        for (int j = numberOfIncrementsOfGrain - 1; j >= 0; j--) {
                            localtile = new tile();
                            localtile.corners.add(points.get((i + 1) * ((int) Math.pow(2, currLevel) + 1) + j));
                            localtile.corners.add(points.get((i + 1) * ((int) Math.pow(2, currLevel) + 1) + j + 1));
                            localtile.corners.add(points.get(i * ((int) Math.pow(2, currLevel) + 1) + j));
                            localtile.corners.add(points.get(i * ((int) Math.pow(2, currLevel) + 1) + j + 1));
                            tilesInPlane.add(localtile);
                        }
                    }

                }

                // Writes the tiles in the order the branch above visited them, advancing the
                // shared counter once per tile.
                for (int tile = 0; tile < tilesInPlane.size(); tile++,cumTileValue++) {
                    // Offsets of this tile in the two arrays, at 12 and 8 floats per tile; tile 7
                    // starts at 84 and 56.
                    int VertexCounter = pointPerVertex * cumTileValue * vertexPerTile;
                    int textureFloatCount = textureCoorPerTile * cumTileValue * textureCoorPerpoint;
                    if (cumTileValue == 6) {
                        cumTileValue++;
                        cumTileValue--;
                    }
                    if (currFace == 0) {
                        // Face 0 lies at z = +1 with x = d1 and y = d2, and its corners are
                        // written in order 0, 1, 2, 3. Texture u runs from 1 on the left to 0 on
                        // the right, and v is 1 at the bottom and 0 at the top.
                        this.vertexFloatArray[VertexCounter] = tilesInPlane.get(tile).corners.get(0).d1;
                        this.vertexFloatArray[VertexCounter + 1] = tilesInPlane.get(tile).corners.get(0).d2;
                        this.vertexFloatArray[VertexCounter + 2] = +1f;
                        this.vertexFloatArray[VertexCounter + 3] = tilesInPlane.get(tile).corners.get(1).d1;
                        this.vertexFloatArray[VertexCounter + 4] = tilesInPlane.get(tile).corners.get(1).d2;
                        this.vertexFloatArray[VertexCounter + 5] = +1f;
                        this.vertexFloatArray[VertexCounter + 6] = tilesInPlane.get(tile).corners.get(2).d1;
                        this.vertexFloatArray[VertexCounter + 7] = tilesInPlane.get(tile).corners.get(2).d2;
                        this.vertexFloatArray[VertexCounter + 8] = +1f;
                        this.vertexFloatArray[VertexCounter + 9] = tilesInPlane.get(tile).corners.get(3).d1;
                        this.vertexFloatArray[VertexCounter + 10] = tilesInPlane.get(tile).corners.get(3).d2;
                        this.vertexFloatArray[VertexCounter + 11] = +1f;
                        this.textureCoorArray[textureFloatCount] = 1f;
                        this.textureCoorArray[textureFloatCount + 1] = 1f;
                        this.textureCoorArray[textureFloatCount + 2] = 0f;
                        this.textureCoorArray[textureFloatCount + 3] = 1f;
                        this.textureCoorArray[textureFloatCount + 4] = 1f;
                        this.textureCoorArray[textureFloatCount + 5] = 0f;
                        this.textureCoorArray[textureFloatCount + 6] = 0f;
                        this.textureCoorArray[textureFloatCount + 7] = 0f;

                    } else if (currFace == 1) {
                        // Face 1 at z = -1 writes corners 0, 2, 1, 3, which reverses the triangle
                        // winding relative to face 0. Here u runs from 0 to 1 left to right, and v
                        // is still 1 at the bottom.
                        this.vertexFloatArray[VertexCounter] = tilesInPlane.get(tile).corners.get(0).d1;
                        this.vertexFloatArray[VertexCounter + 1] = tilesInPlane.get(tile).corners.get(0).d2;
                        this.vertexFloatArray[VertexCounter + 2] = -1f;
                        this.vertexFloatArray[VertexCounter + 3] = tilesInPlane.get(tile).corners.get(2).d1;
                        this.vertexFloatArray[VertexCounter + 4] = tilesInPlane.get(tile).corners.get(2).d2;
                        this.vertexFloatArray[VertexCounter + 5] = -1f;
                        this.vertexFloatArray[VertexCounter + 6] = tilesInPlane.get(tile).corners.get(1).d1;
                        this.vertexFloatArray[VertexCounter + 7] = tilesInPlane.get(tile).corners.get(1).d2;
                        this.vertexFloatArray[VertexCounter + 8] = -1f;
                        this.vertexFloatArray[VertexCounter + 9] = tilesInPlane.get(tile).corners.get(3).d1;
                        this.vertexFloatArray[VertexCounter + 10] = tilesInPlane.get(tile).corners.get(3).d2;
                        this.vertexFloatArray[VertexCounter + 11] = -1f;
                        this.textureCoorArray[textureFloatCount] = 0f;
                        this.textureCoorArray[textureFloatCount + 1] = 1f;
                        this.textureCoorArray[textureFloatCount + 2] = 0f;
                        this.textureCoorArray[textureFloatCount + 3] = 0f;
                        this.textureCoorArray[textureFloatCount + 4] = 1f;
                        this.textureCoorArray[textureFloatCount + 5] = 1f;
                        this.textureCoorArray[textureFloatCount + 6] = 1f;
                        this.textureCoorArray[textureFloatCount + 7] = 0f;

                    } else if (currFace == 2) {
                        // Face 2 lies at x = +1 with y = d1 and z = d2, and its corners are
                        // written 0, 1, 2, 3. Texture u goes from 0 to 1 as z rises, and v goes
                        // from 1 to 0 as y rises.
                        this.vertexFloatArray[VertexCounter] = +1f;
                        this.vertexFloatArray[VertexCounter + 1] = tilesInPlane.get(tile).corners.get(0).d1;
                        this.vertexFloatArray[VertexCounter + 2] = tilesInPlane.get(tile).corners.get(0).d2;
                        this.vertexFloatArray[VertexCounter + 3] = +1f;
                        this.vertexFloatArray[VertexCounter + 4] = tilesInPlane.get(tile).corners.get(1).d1;
                        this.vertexFloatArray[VertexCounter + 5] = tilesInPlane.get(tile).corners.get(1).d2;
                        this.vertexFloatArray[VertexCounter + 6] = +1f;
                        this.vertexFloatArray[VertexCounter + 7] = tilesInPlane.get(tile).corners.get(2).d1;
                        this.vertexFloatArray[VertexCounter + 8] = tilesInPlane.get(tile).corners.get(2).d2;
                        this.vertexFloatArray[VertexCounter + 9] = +1f;
                        this.vertexFloatArray[VertexCounter + 10] = tilesInPlane.get(tile).corners.get(3).d1;
                        this.vertexFloatArray[VertexCounter + 11] = tilesInPlane.get(tile).corners.get(3).d2;
                        this.textureCoorArray[textureFloatCount] = 0f;
                        this.textureCoorArray[textureFloatCount + 1] = 1f;
                        this.textureCoorArray[textureFloatCount + 2] = 0f;
                        this.textureCoorArray[textureFloatCount + 3] = 0f;
                        this.textureCoorArray[textureFloatCount + 4] = 1f;
                        this.textureCoorArray[textureFloatCount + 5] = 1f;
                        this.textureCoorArray[textureFloatCount + 6] = 1f;
                        this.textureCoorArray[textureFloatCount + 7] = 0f;
                    } else if (currFace == 3) {
                        // Face 3 lies at x = -1 with the same axis mapping as face 2, but its
                        // corners are written 2, 3, 0, 1, which reverses the winding against face
                        // 2. Texture u now goes from 1 to 0 as z rises, while v still falls as y
                        // rises.
                        this.vertexFloatArray[VertexCounter] = -1f;
                        this.vertexFloatArray[VertexCounter + 1] = tilesInPlane.get(tile).corners.get(2).d1;
                        this.vertexFloatArray[VertexCounter + 2] = tilesInPlane.get(tile).corners.get(2).d2;
                        this.vertexFloatArray[VertexCounter + 3] = -1f;
                        this.vertexFloatArray[VertexCounter + 4] = tilesInPlane.get(tile).corners.get(3).d1;
                        this.vertexFloatArray[VertexCounter + 5] = tilesInPlane.get(tile).corners.get(3).d2;
                        this.vertexFloatArray[VertexCounter + 6] = -1f;
                        this.vertexFloatArray[VertexCounter + 7] = tilesInPlane.get(tile).corners.get(0).d1;
                        this.vertexFloatArray[VertexCounter + 8] = tilesInPlane.get(tile).corners.get(0).d2;
                        this.vertexFloatArray[VertexCounter + 9] = -1f;
                        this.vertexFloatArray[VertexCounter + 10] = tilesInPlane.get(tile).corners.get(1).d1;
                        this.vertexFloatArray[VertexCounter + 11] = tilesInPlane.get(tile).corners.get(1).d2;
                        this.textureCoorArray[textureFloatCount] = 0f;
                        this.textureCoorArray[textureFloatCount + 1] = 1f;
                        this.textureCoorArray[textureFloatCount + 2] = 0f;
                        this.textureCoorArray[textureFloatCount + 3] = 0f;
                        this.textureCoorArray[textureFloatCount + 4] = 1f;
                        this.textureCoorArray[textureFloatCount + 5] = 1f;
                        this.textureCoorArray[textureFloatCount + 6] = 1f;
                        this.textureCoorArray[textureFloatCount + 7] = 0f;
                    } else if (currFace == 4) {
                        // Face 4 lies at y = +1 with x = d1 and z = d2, and its corners are
                        // written 2, 3, 0, 1. Texture u falls from 1 to 0 as x rises, and v rises
                        // from 0 to 1 as z rises.
                        this.vertexFloatArray[VertexCounter] = tilesInPlane.get(tile).corners.get(2).d1;
                        this.vertexFloatArray[VertexCounter + 1] = +1f;
                        this.vertexFloatArray[VertexCounter + 2] = tilesInPlane.get(tile).corners.get(2).d2;
                        this.vertexFloatArray[VertexCounter + 3] = tilesInPlane.get(tile).corners.get(3).d1;
                        this.vertexFloatArray[VertexCounter + 4] = +1f;
                        this.vertexFloatArray[VertexCounter + 5] = tilesInPlane.get(tile).corners.get(3).d2;
                        this.vertexFloatArray[VertexCounter + 6] = tilesInPlane.get(tile).corners.get(0).d1;
                        this.vertexFloatArray[VertexCounter + 7] = +1f;
                        this.vertexFloatArray[VertexCounter + 8] = tilesInPlane.get(tile).corners.get(0).d2;
                        this.vertexFloatArray[VertexCounter + 9] = tilesInPlane.get(tile).corners.get(1).d1;
                        this.vertexFloatArray[VertexCounter + 10] = +1f;
                        this.vertexFloatArray[VertexCounter + 11] = tilesInPlane.get(tile).corners.get(1).d2;
                        this.textureCoorArray[textureFloatCount] = 1f;
                        this.textureCoorArray[textureFloatCount + 1] = 1f;
                        this.textureCoorArray[textureFloatCount + 2] = 0f;
                        this.textureCoorArray[textureFloatCount + 3] = 1f;
                        this.textureCoorArray[textureFloatCount + 4] = 1f;
                        this.textureCoorArray[textureFloatCount + 5] = 0f;
                        this.textureCoorArray[textureFloatCount + 6] = 0f;
                        this.textureCoorArray[textureFloatCount + 7] = 0f;
                    } else if (currFace == 5) {
                        // Face 5 lies at y = -1 with corners written 2, 0, 3, 1, which reverses
                        // the winding against face 4. Texture u falls as x rises, and v falls from
                        // 1 to 0 as z rises.
                        this.vertexFloatArray[VertexCounter] = tilesInPlane.get(tile).corners.get(2).d1;
                        this.vertexFloatArray[VertexCounter + 1] = -1f;
                        this.vertexFloatArray[VertexCounter + 2] = tilesInPlane.get(tile).corners.get(2).d2;
                        this.vertexFloatArray[VertexCounter + 3] = tilesInPlane.get(tile).corners.get(0).d1;
                        this.vertexFloatArray[VertexCounter + 4] = -1f;
                        this.vertexFloatArray[VertexCounter + 5] = tilesInPlane.get(tile).corners.get(0).d2;
                        this.vertexFloatArray[VertexCounter + 6] = tilesInPlane.get(tile).corners.get(3).d1;
                        this.vertexFloatArray[VertexCounter + 7] = -1f;
                        this.vertexFloatArray[VertexCounter + 8] = tilesInPlane.get(tile).corners.get(3).d2;
                        this.vertexFloatArray[VertexCounter + 9] = tilesInPlane.get(tile).corners.get(1).d1;
                        this.vertexFloatArray[VertexCounter + 10] = -1f;
                        this.vertexFloatArray[VertexCounter + 11] = tilesInPlane.get(tile).corners.get(1).d2;
                        this.textureCoorArray[textureFloatCount] = 1f;
                        this.textureCoorArray[textureFloatCount + 1] = 0f;
                        this.textureCoorArray[textureFloatCount + 2] = 1f;
                        this.textureCoorArray[textureFloatCount + 3] = 1f;
                        this.textureCoorArray[textureFloatCount + 4] = 0f;
                        this.textureCoorArray[textureFloatCount + 5] = 0f;
                        this.textureCoorArray[textureFloatCount + 6] = 0f;
                        this.textureCoorArray[textureFloatCount + 7] = 1f;
                    }

                }
            }
        }
        // The filled arrays become the buffers that internalRender passes to glVertexPointer and
        // glTexCoordPointer.
        sCubeBuffer = PLUtils.makeFloatBuffer(this.vertexFloatArray);
        sTextureCoordsBuffer = PLUtils.makeFloatBuffer(this.textureCoorArray);
    }

    // Point class created to render the cube values.

    public class point {
        /**
         * The two in-plane coordinates of a grid point, each from -1 to +1; setcubeBuffer decides
         * per face which of x, y and z they become, and the third axis is fixed at ±1.
         */
        public float d1;
        public float d2;
    }

    // tile is a set of four points forming a tile.

    public static class tile {
        /**
         * Corners in lower-left, lower-right, upper-left, upper-right order as setcubeBuffer fills
         * them; the constructor replaces this list with one whose starting capacity is four.
         */
        public Vector<point> corners = new Vector<point>();

        public tile() {
            corners = new Vector<point>(4);
        }
    }
}
