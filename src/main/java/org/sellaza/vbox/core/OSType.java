/*
 * Maps guest operating-system names to integer codes and groups those codes into families.
 * getOsType trims a name and looks it up in NAME_DB, a table of exact display names filled once by
 * the static initializer. If there is no exact entry, it falls back to case-insensitive keyword
 * matches, and these give only family codes. getOsFamily then reduces any code, whether a family
 * or a variant, to one of the seven family codes 0 to 6, so callers chain the two:
 * getOsFamily(getOsType("Ubuntu (64 bit)")) gives 224 and then OS_LINUX, 2. The class has no
 * instance state, only static constants and the shared lookup table.
 */
package org.sellaza.vbox.core;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class OSType {
    /**
     * Family codes 0 to 6 are the only values getOsFamily returns. The variant codes below carry
     * their family in the hundreds digit: 101 to 119 Windows, 201 to 228 Linux, 301 to 305
     * Solaris, 401 to 406 BSD, 501 to 504 OS/2 and 601 to 602 Mac. getOsFamily does not divide by
     * 100; it lists each code by name.
     */
    public final static int OS_OTHER = 0;
    public final static int OS_WINDOWS = 1;
    public final static int OS_LINUX = 2;
    public final static int OS_SOLARIS = 3;
    public final static int OS_BSD = 4;
    public final static int OS_OS2 = 5;
    public final static int OS_MACOS = 6;
    /**
     * The miscellaneous variants use 1001 to 1005, outside the hundreds scheme, and getOsFamily
     * maps each of them to OS_OTHER rather than to a family of its own.
     */
    public final static int OS_OTHER_DOS = 1001;
    public final static int OS_OTHER_Netware = 1002;
    public final static int OS_OTHER_L4 = 1003;
    public final static int OS_OTHER_QNX = 1004;
    public final static int OS_OTHER_JROCKITVE = 1005;
    /**
     * Where a 64-bit variant exists, its code is one above its 32-bit partner, e.g. OS_WINDOWS_7
     * is 115 and OS_WINDOWS_7_64 is 116; OS_WINDOWS_2012_64 has no 32-bit partner.
     */
    public final static int OS_WINDOWS_31 = 101;
    public final static int OS_WINDOWS_95 = 102;
    public final static int OS_WINDOWS_98 = 103;
    public final static int OS_WINDOWS_ME = 104;
    public final static int OS_WINDOWS_NT = 105;
    public final static int OS_WINDOWS_2000 = 106;
    public final static int OS_WINDOWS_XP = 107;
    public final static int OS_WINDOWS_XP_64 = 108;
    public final static int OS_WINDOWS_2003 = 109;
    public final static int OS_WINDOWS_2003_64 = 110;
    public final static int OS_WINDOWS_VISTA = 111;
    public final static int OS_WINDOWS_VISTA_64 = 112;
    public final static int OS_WINDOWS_2008 = 113;
    public final static int OS_WINDOWS_2008_64 = 114;
    public final static int OS_WINDOWS_7 = 115;
    public final static int OS_WINDOWS_7_64 = 116;
    public final static int OS_WINDOWS_8 = 117;
    public final static int OS_WINDOWS_8_64 = 118;
    public final static int OS_WINDOWS_2012_64 = 119;
    /**
     * Except for 201 (Linux 2.2), the Linux variants pair up one apart, e.g. OS_LINUX_DEBIAN 208
     * and OS_LINUX_DEBIAN_64 209.
     */
    public final static int OS_LINUX_22 = 201;
    public final static int OS_LINUX_24 = 202;
    public final static int OS_LINUX_24_64 = 203;
    public final static int OS_LINUX_26 = 204;
    public final static int OS_LINUX_26_64 = 205;
    public final static int OS_LINUX_ARCH = 206;
    public final static int OS_LINUX_ARCH_64 = 207;
    public final static int OS_LINUX_DEBIAN = 208;
    public final static int OS_LINUX_DEBIAN_64 = 209;
    public final static int OS_LINUX_SUSE = 211;
    public final static int OS_LINUX_SUSE_64 = 212;
    public final static int OS_LINUX_FEDORA = 213;
    public final static int OS_LINUX_FEDORA_64 = 214;
    public final static int OS_LINUX_GENTOO = 215;
    public final static int OS_LINUX_GENTOO_64 = 216;
    public final static int OS_LINUX_MANDRIVA = 217;
    public final static int OS_LINUX_MANDRIVA_64 = 218;
    public final static int OS_LINUX_REDHAT = 219;
    public final static int OS_LINUX_REDHAT_64 = 220;
    public final static int OS_LINUX_TURBO = 221;
    public final static int OS_LINUX_TURBO_64 = 222;
    public final static int OS_LINUX_UBUNTU = 223;
    public final static int OS_LINUX_UBUNTU_64 = 224;
    public final static int OS_LINUX_XANDROS = 225;
    public final static int OS_LINUX_XANDROS_64 = 226;
    public final static int OS_LINUX_ORACLE = 227;
    public final static int OS_LINUX_ORACLE_64 = 228;
    public final static int OS_SOLARIS_10 = 301;
    public final static int OS_SOLARIS_10_64 = 302;
    public final static int OS_SOLARIS_OPEN = 303;
    public final static int OS_SOLARIS_OPEN_64 = 304;
    public final static int OS_SOLARIS_11_64 = 305;
    public final static int OS_BSD_FREEBSD = 401;
    public final static int OS_BSD_FREEBSD_64 = 402;
    public final static int OS_BSD_OPENBSD = 403;
    public final static int OS_BSD_OPENBSD_64 = 404;
    public final static int OS_BSD_NETBSD = 405;
    public final static int OS_BSD_NETBSD_64 = 406;
    public final static int OS_OS2_WARP3 = 501;
    public final static int OS_OS2_WARP4 = 502;
    public final static int OS_OS2_WARP45 = 503;
    public final static int OS_OS2_ECS = 504;
    public final static int OS_MACOS_X = 601;
    public final static int OS_MACOS_X_64 = 602;

    /**
     * Keys are exact, case-sensitive display names, and values are boxed codes that getOsType
     * unboxes. Only the static block below writes the map, once at class load, so a name gets a
     * variant code only through an entry here; otherwise it gets the keyword fallback in
     * getOsType.
     */
    private static Map<String, Integer> NAME_DB = new HashMap<String, Integer>();
    static {
        NAME_DB.put("Windows 3.1", OS_WINDOWS_31);
        NAME_DB.put("Windows 95", OS_WINDOWS_95);
        NAME_DB.put("Windows 98", OS_WINDOWS_98);
        NAME_DB.put("Windows ME", OS_WINDOWS_ME);
        NAME_DB.put("Windows NT 4", OS_WINDOWS_NT);
        NAME_DB.put("Windows 2000", OS_WINDOWS_2000);
        NAME_DB.put("Windows XP", OS_WINDOWS_XP);
        NAME_DB.put("Windows XP (64 bit)", OS_WINDOWS_XP_64);
        NAME_DB.put("Windows 2003", OS_WINDOWS_2003);
        NAME_DB.put("Windows 2003 (64 bit)", OS_WINDOWS_2003_64);
        NAME_DB.put("Windows Vista", OS_WINDOWS_VISTA);
        NAME_DB.put("Windows Vista (64 bit)", OS_WINDOWS_VISTA_64);
        NAME_DB.put("Windows 2008", OS_WINDOWS_2008);
        NAME_DB.put("Windows 2008 (64 bit)", OS_WINDOWS_2008_64);
        NAME_DB.put("Windows 7", OS_WINDOWS_7);
        NAME_DB.put("Windows 7 (64 bit)", OS_WINDOWS_7_64);
        NAME_DB.put("Windows 8", OS_WINDOWS_8);
        NAME_DB.put("Windows 8 (64 bit)", OS_WINDOWS_8_64);
        NAME_DB.put("Windows 2012 (64 bit)", OS_WINDOWS_2012_64);
        // The "Other ..." entries map to a bare family code, so getOsType("Other Windows") returns
        // OS_WINDOWS, 1, the same value the keyword fallback would give.
        NAME_DB.put("Other Windows", OS_WINDOWS);
        
        NAME_DB.put("Linux 2.2", OS_LINUX_22);
        NAME_DB.put("Linux 2.4", OS_LINUX_24);
        NAME_DB.put("Linux 2.4 (64 bit)", OS_LINUX_24_64);
        NAME_DB.put("Linux 2.6", OS_LINUX_26);
        NAME_DB.put("Linux 2.6 (64 bit)", OS_LINUX_26_64);
        NAME_DB.put("Arch Linux", OS_LINUX_ARCH);
        NAME_DB.put("Arch Linux (64 bit)", OS_LINUX_ARCH_64);
        NAME_DB.put("Debian", OS_LINUX_DEBIAN);
        NAME_DB.put("Debian (64 bit)", OS_LINUX_DEBIAN_64);
        NAME_DB.put("openSUSE", OS_LINUX_SUSE);
        NAME_DB.put("openSUSE (64 bit)", OS_LINUX_SUSE_64);
        NAME_DB.put("Fedora", OS_LINUX_FEDORA);
        NAME_DB.put("Fedora (64 bit)", OS_LINUX_FEDORA_64);
        NAME_DB.put("Gentoo", OS_LINUX_GENTOO);
        NAME_DB.put("Gentoo (64 bit)", OS_LINUX_GENTOO_64);
        NAME_DB.put("Mandriva", OS_LINUX_MANDRIVA);
        NAME_DB.put("Mandriva (64 bit)", OS_LINUX_MANDRIVA_64);
        NAME_DB.put("Red Hat", OS_LINUX_REDHAT);
        NAME_DB.put("Red Hat (64 bit)", OS_LINUX_REDHAT_64);
        NAME_DB.put("Turbolinux", OS_LINUX_TURBO);
        NAME_DB.put("Turbolinux (64 bit)", OS_LINUX_TURBO_64);
        NAME_DB.put("Ubuntu", OS_LINUX_UBUNTU);
        NAME_DB.put("Ubuntu (64 bit)", OS_LINUX_UBUNTU_64);
        NAME_DB.put("Xandros", OS_LINUX_XANDROS);
        NAME_DB.put("Xandros (64 bit)", OS_LINUX_XANDROS_64);
        // "Oracle" is the Linux entry, 227. Lookup compares whole strings, so "Oracle Solaris 11
        // (64 bit)" hits its own key below and gives 305.
        NAME_DB.put("Oracle", OS_LINUX_ORACLE);
        NAME_DB.put("Oracle (64 bit)", OS_LINUX_ORACLE_64);
        NAME_DB.put("Other Linux", OS_LINUX);
        
        NAME_DB.put("Oracle Solaris 10 5/09 and earlier", OS_SOLARIS_10);
        NAME_DB.put("Oracle Solaris 10 5/09 and earlier (64 bit)", OS_SOLARIS_10_64);
        NAME_DB.put("Oracle Solaris 10 10/09 and later", OS_SOLARIS_OPEN);
        NAME_DB.put("Oracle Solaris 10 10/09 and later (64 bit)", OS_SOLARIS_OPEN_64);
        NAME_DB.put("Oracle Solaris 11 (64 bit)", OS_SOLARIS_11_64);
        
        NAME_DB.put("FreeBSD", OS_BSD_FREEBSD);
        NAME_DB.put("FreeBSD (64 bit)", OS_BSD_FREEBSD_64);
        NAME_DB.put("OpenBSD", OS_BSD_OPENBSD);
        NAME_DB.put("OpenBSD (64 bit)", OS_BSD_OPENBSD_64);
        NAME_DB.put("NetBSD", OS_BSD_NETBSD);
        NAME_DB.put("NetBSD (64 bit)", OS_BSD_NETBSD_64);
        
        NAME_DB.put("OS/2 Warp 3", OS_OS2_WARP3);
        NAME_DB.put("OS/2 Warp 4", OS_OS2_WARP4);
        NAME_DB.put("OS/2 Warp 4.5", OS_OS2_WARP45);
        NAME_DB.put("eComStation", OS_OS2_ECS);
        NAME_DB.put("Other OS/2", OS_OS2);
        
        NAME_DB.put("Mac OS X", OS_MACOS_X);
        NAME_DB.put("Mac OS X (64 bit)", OS_MACOS_X_64);
        
        // These five names map to codes 1001 to 1005. The keys are case-sensitive and none of them
        // contains a fallback keyword, so a spelling such as "qnx" returns OS_OTHER, 0.
        NAME_DB.put("DOS", OS_OTHER_DOS);
        NAME_DB.put("Netware", OS_OTHER_Netware);
        NAME_DB.put("L4", OS_OTHER_L4);
        NAME_DB.put("QNX", OS_OTHER_QNX);
        NAME_DB.put("JRockitVE", OS_OTHER_JROCKITVE);
    }

    /**
     * Returns the exact table entry when one exists, otherwise the family code for the first
     * keyword found, otherwise OS_OTHER. name must not be null, because trim is called on it
     * before anything else.
     */
    public static int getOsType(String name) {
        int os_type = OS_OTHER;
        // Trimming lets padded input such as "  Debian  " still hit the exact key and give 208;
        // case and inner spacing are not normalised for the exact lookup.
        name = name.trim();
        
        if(NAME_DB.containsKey(name)) {
            os_type = NAME_DB.get(name);
        } else {
            // Keywords are tried in the order windows, linux, solaris, os/2, mac, and the first
            // hit wins, so "Windows Subsystem for Linux" gives OS_WINDOWS. Locale.ENGLISH keeps
            // lowercasing independent of the device locale; under Turkish rules, for example, "I"
            // would lower to a dotless i. A name such as "Ubuntu 24" contains no keyword and
            // returns OS_OTHER.
            if(name.toLowerCase(Locale.ENGLISH).contains("windows")) {
                os_type = OS_WINDOWS;
            } else if(name.toLowerCase(Locale.ENGLISH).contains("linux")) {
                os_type = OS_LINUX;
            } else if(name.toLowerCase(Locale.ENGLISH).contains("solaris")) {
                os_type = OS_SOLARIS;
            } else if(name.toLowerCase(Locale.ENGLISH).contains("os/2")) {
                os_type = OS_OS2;
            } else if(name.toLowerCase(Locale.ENGLISH).contains("mac")) {
                os_type = OS_MACOS;
            }            
        }
        
        return os_type;
    }
    
    /**
     * Each family code maps to itself, and each variant maps to the family whose case group lists
     * it, e.g. 116 gives OS_WINDOWS, 1. Any value not listed, such as 299 or a negative number,
     * reaches the default branch and gives OS_OTHER.
     */
    public static int getOsFamily(int os_type) {
        int os_family = OSType.OS_OTHER;
        
        // The labels fall through within each group, so a new variant constant must be added to
        // its group's labels here, or it comes back as OS_OTHER.
        switch(os_type) {
            case OS_WINDOWS:
            case OS_WINDOWS_31:
            case OS_WINDOWS_95:
            case OS_WINDOWS_98:
            case OS_WINDOWS_ME:
            case OS_WINDOWS_NT:
            case OS_WINDOWS_2000:
            case OS_WINDOWS_XP:
            case OS_WINDOWS_XP_64:
            case OS_WINDOWS_2003:
            case OS_WINDOWS_2003_64:
            case OS_WINDOWS_VISTA:
            case OS_WINDOWS_VISTA_64:
            case OS_WINDOWS_2008:
            case OS_WINDOWS_2008_64:
            case OS_WINDOWS_7:
            case OS_WINDOWS_7_64:
            case OS_WINDOWS_8:
            case OS_WINDOWS_8_64:
            case OS_WINDOWS_2012_64:
                os_family = OSType.OS_WINDOWS;
                break;
            case OS_LINUX:
            case OS_LINUX_22:
            case OS_LINUX_24:
            case OS_LINUX_24_64:
            case OS_LINUX_26:
            case OS_LINUX_26_64:
            case OS_LINUX_ARCH:
            case OS_LINUX_ARCH_64:
            case OS_LINUX_DEBIAN:
            case OS_LINUX_DEBIAN_64:
            case OS_LINUX_SUSE:
            case OS_LINUX_SUSE_64:
            case OS_LINUX_FEDORA:
            case OS_LINUX_FEDORA_64:
            case OS_LINUX_GENTOO:
            case OS_LINUX_GENTOO_64:
            case OS_LINUX_MANDRIVA:
            case OS_LINUX_MANDRIVA_64:
            case OS_LINUX_REDHAT:
            case OS_LINUX_REDHAT_64:
            case OS_LINUX_TURBO:
            case OS_LINUX_TURBO_64:
            case OS_LINUX_UBUNTU:
            case OS_LINUX_UBUNTU_64:
            case OS_LINUX_XANDROS:
            case OS_LINUX_XANDROS_64:
            case OS_LINUX_ORACLE:
            case OS_LINUX_ORACLE_64:
                os_family = OSType.OS_LINUX;
                break;
            case OS_SOLARIS:
            case OS_SOLARIS_10:
            case OS_SOLARIS_10_64:
            case OS_SOLARIS_OPEN:
            case OS_SOLARIS_OPEN_64:
            case OS_SOLARIS_11_64:
                os_family = OSType.OS_SOLARIS;
                break;
            case OS_BSD:
            case OS_BSD_FREEBSD:
            case OS_BSD_FREEBSD_64:
            case OS_BSD_OPENBSD:
            case OS_BSD_OPENBSD_64:
            case OS_BSD_NETBSD:
            case OS_BSD_NETBSD_64:
                os_family = OSType.OS_BSD;
                break;
            case OS_OS2:
            case OS_OS2_WARP3:
            case OS_OS2_WARP4:
            case OS_OS2_WARP45:
            case OS_OS2_ECS:
                os_family = OSType.OS_OS2;
                break;
            case OS_MACOS:
            case OS_MACOS_X:
            case OS_MACOS_X_64:
                os_family = OSType.OS_MACOS;
                break;
            // These codes are listed explicitly but share the default branch, so they give the
            // same result as an unknown code.
            case OS_OTHER_DOS:
            case OS_OTHER_Netware:
            case OS_OTHER_L4:
            case OS_OTHER_QNX:
            case OS_OTHER_JROCKITVE:
            default:
                os_family = OSType.OS_OTHER;
                break;
        }
        
        return os_family;
    }
}
