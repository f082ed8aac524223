/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.zallavia.paracloud.element.response;

public class AuditHistoryResponse {
}
