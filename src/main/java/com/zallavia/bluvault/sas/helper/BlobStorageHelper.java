package com.zallavia.bluvault.sas.helper;

import com.azure.storage.blob.BlobClient;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.azure.storage.blob.sas.BlobSasPermission;
import com.azure.storage.blob.sas.BlobServiceSasSignatureValues;
import com.azure.storage.common.StorageSharedKeyCredential;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallavia.pcbd.domain.Cloud;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Blob storage of the account named in the settings, and the CDN in front of it. A blob of a
 * cloud is kept in the container named after its kind, as {cloudName}/{folder}/{fileName}; the
 * CDN serves it as /{container}/{cloudName}/{folder}/{fileName}.
 */
@Component
public class BlobStorageHelper {

    private static final Logger logger = LoggerFactory.getLogger(BlobStorageHelper.class);

    private static final Duration SAS_LIFETIME = Duration.ofHours(1);

    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final BlobServiceClient blobServiceClient;
    private final String cdnPurgeUrl;

    /**
     * @param accountName  the storage account
     * @param accountKey   its shared key, which signs the SAS URLs
     * @param blobEndpoint the account's blob endpoint, e.g. https://{account}.blob.core.windows.net
     * @param cdnPurgeUrl  the CDN endpoint's purge URL
     */
    public BlobStorageHelper(@Value("${azure.storage.accountName}") String accountName,
            @Value("${azure.storage.accountKey}") String accountKey,
            @Value("${azure.storage.blobEndpoint}") String blobEndpoint,
            @Value("${cdn.purgeUrl}") String cdnPurgeUrl) {
        this.blobServiceClient = new BlobServiceClientBuilder()
                .endpoint(blobEndpoint)
                .credential(new StorageSharedKeyCredential(accountName, accountKey))
                .buildClient();
        this.cdnPurgeUrl = cdnPurgeUrl;
    }

    /**
     * Gives a SAS URL of the blob {cloudName}/{folder}/{fileName} in the container named after
     * containerLabel (lowercased), valid for an hour: with write access (create and write) when
     * write is true, for reading otherwise. The client puts the file there itself. Signed locally
     * from the account key; a write link first creates the container when it is missing. A SAS
     * cannot bound the size of an upload, so maxSize is not enforced here.
     */
    public String uploadreportsToBlob(Cloud cloud, String fileName, String containerLabel, String folderLabel,
            boolean write, long maxSize) {
        String blobName = cloud.getCloudName() + "/" + folderLabel.toLowerCase() + "/" + fileName;
        BlobContainerClient container = blobServiceClient.getBlobContainerClient(containerLabel.toLowerCase());
        if (write) {
            container.createIfNotExists();
        }
        BlobClient blobClient = container.getBlobClient(blobName);
        BlobSasPermission permission = write
                ? new BlobSasPermission().setCreatePermission(true).setWritePermission(true)
                : new BlobSasPermission().setReadPermission(true);
        BlobServiceSasSignatureValues values = new BlobServiceSasSignatureValues(
                OffsetDateTime.now().plus(SAS_LIFETIME), permission);
        logger.debug("SAS URL for {} (write {}, up to {} bytes)", blobName, write, maxSize);
        return blobClient.getBlobUrl() + "?" + blobClient.generateSas(values);
    }

    /**
     * Asks the CDN to purge the paths (POST {"contentPaths": [...]} to the purge URL) and gives
     * its HTTP status, or 502 when the CDN cannot be reached.
     */
    public int purgeBrandings(List<String> paths) {
        String body;
        try {
            body = MAPPER.writeValueAsString(Map.of("contentPaths", paths));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Cannot write the purge request as JSON", e);
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(cdnPurgeUrl))
                .timeout(TIMEOUT)
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
        try {
            HttpResponse<String> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            logger.debug("CDN purge of {} answered {}", paths, response.statusCode());
            return response.statusCode();
        } catch (IOException e) {
            logger.error("CDN purge at {} failed: {}", cdnPurgeUrl, e.toString());
            return 502;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.error("CDN purge at {} interrupted", cdnPurgeUrl);
            return 502;
        }
    }
}
