package com.velvorix.rdf_psf_lite.renderer;

/**
 * Stand-in for the map viewer host's rendering hook: the map component calls render on every
 * element added to it, in priority order.
 */
public interface MDWorkflowElement {

	void render(MDContext context) throws Exception;
}
