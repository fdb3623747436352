// Stand-in for the panorama viewer's PLIRenderer (the OpenGL renderer that draws a panorama and
// cannot run here). Panoramas name it in internalRender; the stand-in's PLView draws on a plain
// Canvas and has no OpenGL renderer, so this type carries no members.
package com.tortelio;

/**
 * Renderer handed to a panorama while it draws itself.
 */
public interface PLIRenderer {
}
