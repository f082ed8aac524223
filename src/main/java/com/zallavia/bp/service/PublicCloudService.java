/*
 * An interface with no methods, so implementing it requires nothing.
 */
package com.zallavia.bp.service;

public interface PublicCloudService {

}
