/*
 * Pins down the property-by-property comparison behind policy change reports. The first two groups
 * call BeanDiff.changedFields directly with a local Policy bean. That bean has one property of
 * each kind: text, number, boolean, list, nested bean and array. The Finders group runs each
 * policy diff finder on its own element class through one shared check, so each finder is held to
 * the same rule as BeanDiff.
 */
package com.zallavia.helper.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

import com.zallavia.paracloud.element.BackupPolicyElement;
import com.zallavia.paracloud.element.OfficeBackupPolicyElement;
import com.zallavia.paracloud.element.ServerBackupPolicyElement;
import com.zallavia.paracloud.element.SyncPolicyElement;

/**
 * The diff finders' rule: the properties whose values differ are named, in property-name order
 * and joined with ", ", and unchanged ones are not; nothing changed gives "".
 */
class DiffFinderTest {

    /**
     * Text, int and boolean properties, plus how null compares with empty values.
     */
    @Nested
    class ScalarProperties {

        @Test
        void equalBeansGiveEmptyString() {
            // These are two separate instances with the same values, so the comparison has to be
            // by value rather than by reference to give "".
            assertEquals("", BeanDiff.changedFields(Policy.class, policy("p", 10, true), policy("p", 10, true)));
        }

        @Test
        void onlyChangedPropertiesAreNamedInNameOrder() {
            Policy oldPolicy = policy("p", 10, true);
            Policy newPolicy = policy("p", 20, false);

            // Name stays "p" while maxFileSize goes from 10 to 20 and enabled from true to false.
            // The names come out sorted, so "enabled" comes first even though it is declared
            // later.
            assertEquals("enabled, maxFileSize", BeanDiff.changedFields(Policy.class, oldPolicy, newPolicy));
        }

        @Test
        void nullEqualsEmptyButDiffersFromAValue() {
            Policy withNull = policy(null, 10, true);
            Policy empty = policy("", 10, true);
            empty.setFolders(List.of());
            // An empty list and a zero-length array are added alongside the empty string, so
            // null-versus-empty is covered for text, lists and arrays alike.
            empty.setExtensions(new String[0]);
            Policy withValues = policy("p", 10, true);
            withValues.setFolders(List.of("a"));

            // Checked in both directions, since null on either side must not be reported.
            assertEquals("", BeanDiff.changedFields(Policy.class, withNull, empty));
            assertEquals("", BeanDiff.changedFields(Policy.class, empty, withNull));
            // Against real values null is a change: name goes null to "p" and folders null to
            // ["a"]. Gateway and extensions stay null on both sides and are not named.
            assertEquals("folders, name", BeanDiff.changedFields(Policy.class, withNull, withValues));
        }
    }

    @Nested
    class CollectionsAndNestedBeans {

        @Test
        void listsCompareByContentInOrder() {
            Policy oldPolicy = policy("p", 10, true);
            oldPolicy.setFolders(new ArrayList<>(List.of("a", "b")));
            Policy same = policy("p", 10, true);
            // ArrayList and Arrays.asList hold the same elements, and List.equals compares
            // contents across implementations, so no change is reported.
            same.setFolders(Arrays.asList("a", "b"));
            Policy reordered = policy("p", 10, true);
            reordered.setFolders(List.of("b", "a"));

            assertEquals("", BeanDiff.changedFields(Policy.class, oldPolicy, same));
            // The same elements in another order count as a change.
            assertEquals("folders", BeanDiff.changedFields(Policy.class, oldPolicy, reordered));
        }

        @Test
        void nestedBeansWithoutEqualsCompareByProperties() {
            Policy oldPolicy = policy("p", 10, true);
            // Gateway has no equals, so two gateways with equal fields are still distinct objects;
            // the first assertion passes only because the diff compares their properties.
            oldPolicy.setGateway(gateway("host", 443));
            Policy sameGateway = policy("p", 10, true);
            sameGateway.setGateway(gateway("host", 443));
            Policy otherPort = policy("p", 10, true);
            otherPort.setGateway(gateway("host", 8443));

            assertEquals("", BeanDiff.changedFields(Policy.class, oldPolicy, sameGateway));
            // A changed nested value is reported under the parent property's name, "gateway", not
            // as "port".
            assertEquals("gateway", BeanDiff.changedFields(Policy.class, oldPolicy, otherPort));
        }

        @Test
        void arraysCompareByContent() {
            Policy oldPolicy = policy("p", 10, true);
            // Arrays inherit identity equals, so equal content in two separate array objects must
            // still give no change.
            oldPolicy.setExtensions(new String[] {"pdf", "doc"});
            Policy same = policy("p", 10, true);
            same.setExtensions(new String[] {"pdf", "doc"});
            Policy other = policy("p", 10, true);
            other.setExtensions(new String[] {"pdf"});

            assertEquals("", BeanDiff.changedFields(Policy.class, oldPolicy, same));
            // Dropping one element changes both the length and the content.
            assertEquals("extensions", BeanDiff.changedFields(Policy.class, oldPolicy, other));
        }
    }

    /**
     * Runs each real finder through checkFinder. findDiff is passed as a BiFunction taking the old
     * element and then the new one.
     */
    @Nested
    class Finders {

        @Test
        void backupPolicyDiffFinder() throws Exception {
            checkFinder(BackupPolicyElement.class, new BackupPolicyDiffFinder()::findDiff);
        }

        @Test
        void officeBackupPolicyDiffFinder() throws Exception {
            checkFinder(OfficeBackupPolicyElement.class, new OfficeBackupPolicyDiffFinder()::findDiff);
        }

        @Test
        void serverBackupPolicyDiffFinder() throws Exception {
            checkFinder(ServerBackupPolicyElement.class, new ServerBackupPolicyDiffFinder()::findDiff);
        }

        @Test
        void syncPolicyDiffFinder() throws Exception {
            checkFinder(SyncPolicyElement.class, new SyncPolicyDiffFinder()::findDiff);
        }

        /**
         * Two fresh elements show no change; setting one String property (whichever the element
         * has first) shows exactly that one.
         */
        private <T> void checkFinder(Class<T> type, BiFunction<T, T, String> finder) throws Exception {
            // Needs a public no-argument constructor. Fresh elements have every property at its
            // default, so nothing should differ yet.
            T oldElement = type.getDeclaredConstructor().newInstance();
            T newElement = type.getDeclaredConstructor().newInstance();
            assertEquals("", finder.apply(oldElement, newElement));

            // Passing Object as the stop class keeps getClass from being taken as a property. Only
            // a String property with both a getter and a setter can be set here and read back by
            // the finder.
            PropertyDescriptor stringProperty = Arrays
                    .stream(Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors())
                    .filter(p -> p.getPropertyType() == String.class && p.getReadMethod() != null
                            && p.getWriteMethod() != null)
                    .findFirst().orElse(null);
            // When no such property exists, the test is skipped rather than failed.
            assumeTrue(stringProperty != null, type.getSimpleName() + " has no String property yet");

            stringProperty.getWriteMethod().invoke(newElement, "changed value");
            String changed = finder.apply(oldElement, newElement);
            // Only one property changed, so the result is exactly its name, with no separator.
            assertEquals(stringProperty.getName(), changed);
            // An element compared with itself gives no change, even after a property has been set.
            assertTrue(finder.apply(newElement, newElement).isEmpty());
        }
    }

    /**
     * Sets the three scalar properties and leaves folders, gateway and extensions null.
     */
    private static Policy policy(String name, int maxFileSize, boolean enabled) {
        Policy policy = new Policy();
        policy.setName(name);
        policy.setMaxFileSize(maxFileSize);
        policy.setEnabled(enabled);
        return policy;
    }

    private static Gateway gateway(String host, int port) {
        Gateway gateway = new Gateway();
        gateway.setHost(host);
        gateway.setPort(port);
        return gateway;
    }

    /**
     * Its getter and setter pairs are what make each field a property the diff reads.
     */
    public static class Policy {
        private String name;
        private int maxFileSize;
        private boolean enabled;
        private List<String> folders;
        private Gateway gateway;
        private String[] extensions;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getMaxFileSize() {
            return maxFileSize;
        }

        public void setMaxFileSize(int maxFileSize) {
            this.maxFileSize = maxFileSize;
        }

        /**
         * The boolean getter uses the is prefix, and the property is still named "enabled".
         */
        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public List<String> getFolders() {
            return folders;
        }

        public void setFolders(List<String> folders) {
            this.folders = folders;
        }

        public Gateway getGateway() {
            return gateway;
        }

        public void setGateway(Gateway gateway) {
            this.gateway = gateway;
        }

        public String[] getExtensions() {
            return extensions;
        }

        public void setExtensions(String[] extensions) {
            this.extensions = extensions;
        }
    }

    /** A nested element without equals. */
    public static class Gateway {
        private String host;
        private int port;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }
}
