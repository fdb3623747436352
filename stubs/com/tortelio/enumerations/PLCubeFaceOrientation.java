// Stand-in for the panorama viewer's PLCubeFaceOrientation: the six faces of the panorama cube.
// Each ordinal is the face's texture index and matches the face order of
// PLMultiResPanorama.setcubeBuffer: 0 at z=+1, 1 at z=-1, 2 at x=+1, 3 at x=-1, 4 at y=+1, 5 at
// y=-1, seen from the cube's centre looking towards +z.
package com.tortelio.enumerations;

/**
 * Faces of the panorama cube, in texture index order.
 */
public enum PLCubeFaceOrientation {
    PLCubeFaceOrientationFront,
    PLCubeFaceOrientationBack,
    PLCubeFaceOrientationLeft,
    PLCubeFaceOrientationRight,
    PLCubeFaceOrientationUp,
    PLCubeFaceOrientationDown
}
