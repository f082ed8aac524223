/*
 * Checks, against a local blob storage emulator, that a write link from BlobStorageHelper lets an
 * upload go into a container that does not exist yet, and that a read link for the same blob
 * returns the uploaded content.
 */
package com.zallavia.bluvault.sas.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.azure.core.util.BinaryData;
import com.azure.storage.blob.BlobClientBuilder;
import com.zallavia.AbstractContextTest;
import com.zallavia.pcbd.dao.CloudDao;
import com.zallavia.pcbd.domain.Cloud;

/** Links into the storage account of the settings: Azurite on 127.0.0.1:10000 (see README). */
class BlobStorageHelperTest extends AbstractContextTest {

    @Autowired
    private BlobStorageHelper blobStorageHelper;

    @Autowired
    private CloudDao cloudDao;

    @Test
    void aWriteLinkTakesAnUploadIntoAContainerNotYetCreated() {
        storeCloud(6404, "t6404");
        Cloud cloud = cloudDao.getCloudById(6404);
        // The nanoTime suffix gives fresh container names on each run, so the container cannot
        // already exist.
        String run = Long.toString(System.nanoTime());
        for (String container : List.of("Brandings-" + run, "Reports-" + run)) {
            String writeUrl = blobStorageHelper.uploadreportsToBlob(cloud, "logo.png", container, "Brandings", true, 1024);
            // The container name is uploaded as the blob's content, so the download below can be
            // compared with it.
            new BlobClientBuilder().endpoint(writeUrl).buildClient().upload(BinaryData.fromString(container));

            // The same blob with the flag false gives a link used only to read it back.
            String readUrl = blobStorageHelper.uploadreportsToBlob(cloud, "logo.png", container, "Brandings", false, 0);
            assertEquals(container, new BlobClientBuilder().endpoint(readUrl).buildClient().downloadContent().toString());
        }
    }
}
