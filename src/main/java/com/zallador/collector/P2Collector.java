package com.zallador.collector;

/**
 * Path of a profile's p2 metadata.
 */
public interface P2Collector {

	String getP2MetadataPath();
}
