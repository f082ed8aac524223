/*
 * Implements PublicCloudService without adding any fields or methods.
 */
package com.zallavia.bp.service.impl;

import com.zallavia.bp.service.PublicCloudService;

public class PublicCloudServiceImpl implements PublicCloudService {

}
