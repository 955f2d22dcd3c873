/*
 * Maps integer result codes from the HTTPS layer to CURLCode constants and to a user-facing
 * message in Chinese or English. valueOf(int) turns a raw number into a constant. getCodeDesc(int)
 * wraps that and falls back to a generic "unknown error" text with the number when a code cannot
 * be mapped. getCodeDesc(CURLCode) shows a specific text only for the codes isNeedDisableDesc lets
 * through. The texts live in the static fields of ErrorDesc, which its static initializer fills
 * once, on first use, from CnValues or EnValues according to the default locale at that moment.
 * Lookup by index depends on declaration order: every constant from CURLE_OK to CURL_LAST must
 * keep its ordinal equal to its value.
 */
package com.garsadex.sdk.https;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Constants 0 to 93 are declared in ascending, gap-free order, so each one's ordinal equals its
 * numeric value and valueOf can index values() directly. The constants after CURL_LAST (-1, 1001
 * to 1003, 2000 to 2010) break that equality, so valueOf resolves them through explicit cases
 * instead.
 */
public enum CURLCode {
    /* no error */
    CURLE_OK(0),
    /* unsupported protocol */
    CURLE_UNSUPPORTED_PROTOCOL(1),
    /* failed to initialize */
    CURLE_FAILED_INIT(2),
    /* URL malformat. The syntax was not correct. */
    CURLE_URL_MALFORMAT(3),
    /* A feature or option that was needed to perform the desired request
       was not compiled into this libcurl.
    */
    CURLE_NOT_BUILT_IN(4),
    /* couldn't resolve proxy. The given proxy host could not be resolved. */
    CURLE_COULDNT_RESOLVE_PROXY(5),
    /* couldn't resolve host. The given remote host was not resolved. */
    CURLE_COULDNT_RESOLVE_HOST(6),
    /* failed to connect to host or proxy. */
    CURLE_COULDNT_CONNECT(7),
    /* the server sent data libcurl couldn't parse. */
    CURLE_WEIRD_SERVER_REPLY(8),
    /* we were denied access to the resource given in the URL. */
    CURLE_REMOTE_ACCESS_DENIED(9),
    /* FTP: the server failed to connect to the data port. */
    CURLE_FTP_ACCEPT_FAILED(10),
    /* Error code 11: FTP replied with a strange response */
    CURLE_FTP_WEIRD_PASS_REPLY(11),
    /* FTP accept timeout.
    */
    CURLE_FTP_ACCEPT_TIMEOUT(12),
    /* FTP replied with a weird response to the PASV command */
    CURLE_FTP_WEIRD_PASV_REPLY(13),
    /* FTP returned unknown 227 format */
    CURLE_FTP_WEIRD_227_FORMAT(14),
    /* FTP can't get the host for the data connection */
    CURLE_FTP_CANT_GET_HOST(15),
    /* HTTP2 error code. */
    CURLE_HTTP2(16),
    /* Error code 17:  FTP couldn't set the file type */
    CURLE_FTP_COULDNT_SET_TYPE(17),
    /* Partial file transferred */
    CURLE_PARTIAL_FILE(18),
    /* Error code 19: FTP couldn't download the file */
    CURLE_FTP_COULDNT_RETR_FILE(19),
    /**
     * Placeholder that keeps slot 20 filled so that every later constant keeps ordinal equal to
     * value; removing it would shift every following index in valueOf by one. Its ErrorDesc text
     * is empty in both languages, and getCodeDesc gives it the generic text.
     */
    CURLE_OBSOLETE20(20),
    /* Quote error */
    CURLE_QUOTE_ERROR(21),
    /* HTTP code error */
    CURLE_HTTP_RETURNED_ERROR(22),
    /* Write error. Received data cannot be written to file. */
    CURLE_WRITE_ERROR(23),
    /**
     * Placeholder for slot 24; it has the same role as the other OBSOLETE constants in keeping the
     * ordinal-to-value alignment that valueOf relies on.
     */
    CURLE_OBSOLETE24(24),
    /* Upload failed. */
    CURLE_UPLOAD_FAILED(25),
    /* Reading in a local file has failed. */
    CURLE_READ_ERROR(26),
    /* Out of memory */
    CURLE_OUT_OF_MEMORY(27),
    /* Error code 28: Operation timed out. */
    CURLE_OPERATION_TIMEDOUT(28),
    /**
     * Slot 29 placeholder; without it, valueOf(30) would return CURLE_FTP_COULDNT_USE_REST instead
     * of CURLE_FTP_PORT_FAILED.
     */
    CURLE_OBSOLETE29(29),
    /* FTP PORT operation failed. */
    CURLE_FTP_PORT_FAILED(30),
    /* FTP REST operation failed. */
    CURLE_FTP_COULDNT_USE_REST(31),
    /**
     * Slot 32 placeholder, kept only for index alignment.
     */
    CURLE_OBSOLETE32(32),
    /* The requested range was not delivered by the server. */
    CURLE_RANGE_ERROR(33),
    /* Error code 34: Internal problem setting up the POST. */
    CURLE_HTTP_POST_ERROR(34),
    /* SSL connection error. */
    CURLE_SSL_CONNECT_ERROR(35),
    /* Resume failed. The download couldn't be resumed. */
    CURLE_BAD_DOWNLOAD_RESUME(36),
    /* Error code 37: Could not open the file for read access. */
    CURLE_FILE_COULDNT_READ_FILE(37),
    /* LDAP: cannot bind.
    */
    CURLE_LDAP_CANNOT_BIND(38),
    /**
     * Has its own ErrorDesc text and switch case, but it is not in isNeedDisableDesc's list, so
     * getCodeDesc returns the generic text with the number 39.
     */
    CURLE_LDAP_SEARCH_FAILED(39),
    /**
     * Slot 40 placeholder, kept so that CURLE_FUNCTION_NOT_FOUND stays at index 41.
     */
    CURLE_OBSOLETE40(40),
    /* A required function or feature wasn't found.
    */
    CURLE_FUNCTION_NOT_FOUND(41),
    /* A callback returned abort. */
    CURLE_ABORTED_BY_CALLBACK(42),
    /* A libcurl function was given a bad argument. */
    CURLE_BAD_FUNCTION_ARGUMENT(43),
    /**
     * Slot 44 placeholder for index alignment.
     */
    CURLE_OBSOLETE44(44),
    /* Interface binding failed. */
    CURLE_INTERFACE_FAILED(45),
    /**
     * Slot 46 placeholder for index alignment.
     */
    CURLE_OBSOLETE46(46),
    /* The maximum number of redirects (CURLOPT_MAXREDIRS) is exceeded. */
    CURLE_TOO_MANY_REDIRECTS(47),
    /* Unknown option given to libcurl. */
    CURLE_UNKNOWN_OPTION(48),
    /* Malformed telnet option. */
    CURLE_TELNET_OPTION_SYNTAX(49),
    /**
     * Slot 50 placeholder, kept so that CURLE_PEER_FAILED_VERIFICATION stays at index 51, one of
     * the codes that shows its own text.
     */
    CURLE_OBSOLETE50(50),
    /* The peer's SSL/TLS certificate/SSH key was not ok. */
    CURLE_PEER_FAILED_VERIFICATION(51),
    /* Server returned nothing - "empty reply from server" */
    CURLE_GOT_NOTHING(52),
    /* The SSL crypto engine was not found. */
    CURLE_SSL_ENGINE_NOTFOUND(53),
    /* The SSL crypto engine could not be set as default. */
    CURLE_SSL_ENGINE_SETFAILED(54),
    /* Error code 55: Failed to send data to the peer. */
    CURLE_SEND_ERROR(55),
    /* Error code 56: Failed to receive data from the peer. */
    CURLE_RECV_ERROR(56),
    /**
     * Slot 57 placeholder for index alignment.
     */
    CURLE_OBSOLETE57(57),
    /* The local SSL certificate is wrong. */
    CURLE_SSL_CERTPROBLEM(58),
    /* The specified SSL cipher couldn't be used. */
    CURLE_SSL_CIPHER(59),
    /* The CA certificate was invalid. */
    CURLE_SSL_CACERT(60),
    /* Error code 61: bad Transferencoding was returned by the server */
    CURLE_BAD_CONTENT_ENCODING(61),
    /* LDAP: invalid URL. */
    CURLE_LDAP_INVALID_URL(62),
    /* File Size Exceeded */
    CURLE_FILESIZE_EXCEEDED(63),
    /* Requested use SSL failed */
    CURLE_USE_SSL_FAILED(64),
    /* Failed to rewind the data stream. */
    CURLE_SEND_FAIL_REWIND(65),
    /**
     * Sits between 65 and 67 in declaration order, as the ordinal-based lookup requires;
     * reordering these entries would change which constant valueOf returns.
     */
    CURLE_SSL_ENGINE_INITFAILED(66),
    /**
     * Code 67; like most libcurl codes here, getCodeDesc shows it only as the generic text with
     * its number.
     */
    CURLE_LOGIN_DENIED(67),
    /* TFTP: File Not Found */
    CURLE_TFTP_NOTFOUND(68),
    /* TFTP: Permission problem on server */
    CURLE_TFTP_PERM(69),
    /* Remote disk is full */
    CURLE_REMOTE_DISK_FULL(70),
    /* TFTP: Illegal operation */
    CURLE_TFTP_ILLEGAL(71),
    /* TFTP: Unknown transfer ID */
    CURLE_TFTP_UNKNOWNID(72),
    /* Remote file already exists */
    CURLE_REMOTE_FILE_EXISTS(73),
    /* TFTP: No such user */
    CURLE_TFTP_NOSUCHUSER(74),
    /* Conversion failed */
    CURLE_CONV_FAILED(75),
    /* Caller must register conversion */
    /* callbacks using curl_easy_setopt */
    CURLE_CONV_REQD(76),
    /* Problem with the SSL CA cert file */
    CURLE_SSL_CACERT_BADFILE(77),
    /* Remote resource not found */
    CURLE_REMOTE_FILE_NOT_FOUND(78),
    /* Error in the SSH layer */
    CURLE_SSH(79),
    /* Failed to shut down the SSL connection */
    CURLE_SSL_SHUTDOWN_FAILED(80),
    /* Socket is not ready for send/recv */
    CURLE_AGAIN(81),
    /* Failed to load CRL file */
    CURLE_SSL_CRL_BADFILE(82),
    /* Issuer check failed */
    CURLE_SSL_ISSUER_ERROR(83),
    /* (84) Command PRET is not supported on server */
    CURLE_FTP_PRET_FAILED(84),
    /* Mismatch of RTSP CSeq numbers */
    CURLE_RTSP_CSEQ_ERROR(85),
    /* Mismatch of RTSP Session Identifiers */
    CURLE_RTSP_SESSION_ERROR(86),
    /* Unable to parse FTP file list */
    CURLE_FTP_BAD_FILE_LIST(87),
    /* Chunk callback reported error */
    CURLE_CHUNK_FAILED(88),
    /* (89) The max connection limit is reached */
    CURLE_NO_CONNECTION_AVAILABLE(89),
    /* (90) SSL public key does not matched pinned public key */
    CURLE_SSL_PINNEDPUBKEYNOTMATCH(90),
    /* (91) SSL server certificate status verification FAILED */
    CURLE_SSL_INVALIDCERTSTATUS(91),
    /* (92) Stream error in HTTP/2 framing layer */
    CURLE_HTTP2_STREAM(92),
    /**
     * Upper bound of the ordinal-indexed range in valueOf, with ordinal and value both 93. A new
     * code in this range has to be inserted before it with a value equal to its position, which
     * also moves CURL_LAST's own ordinal.
     */
    CURL_LAST(93),
    /**
     * First constant whose ordinal (94) differs from its value (-1); valueOf matches -1 explicitly
     * rather than by index.
     */
    CURLE_NONE(-1),

    /** 自定义错误码 **/
    CURLE_URL_EMPTY(1001),
    /**
     * Custom code 1002, mapped in valueOf by its literal number. It is not listed in
     * isNeedDisableDesc, so getCodeDesc shows it as the generic text with 1002.
     */
    CURLE_INVALID_HTTP_TYPE(1002),
    /**
     * Custom code 1003, the only one of the three 100x codes that isNeedDisableDesc lists, so it
     * is shown with its own text.
     */
    CURLE_CONNECTION_FAIL(1003),

    /** MDM 注册 **/
    CURLE_MDM_REGISTER_OK(2000),
    /**
     * This and the following MDM constants (2001 to 2010) are all listed in isNeedDisableDesc, so
     * each one reaches the switch in getCodeDesc and gets its own text.
     */
    CURLE_MDM_REG_NEED_POLICY(2001),
    CURLE_MDM_CHECK_LICENSE_FAIL(2002),
    CURLE_MDM_REG_PULL_POLICY_FAIL(2003),
    CURLE_MDM_REG_CHECK_DATA_ERROR(2004),
    CURLE_MDM_CFG_GET_MOBILEID_FAIL(2005),
    CURLE_MDM_CFG_UQID_NULL(2006),
    CURLE_MDM_CFG_PARSE_CONFIG_FAIL(2007),
    CURLE_MDM_GET_TOKEN_FAIL(2008),
    CURLE_MDM_GET_CHECKIN_URL_FAIL(2009),
    /**
     * Last MDM code, 2010. valueOf's switch must carry a matching case literal for every custom
     * constant, because nothing ties those literals to mValue.
     */
    CURLE_MDM_UQIQ_NOT_EQUALS(2010);

    /**
     * Turns any int into a message without throwing: valueOf's IllegalArgumentException is caught
     * and replaced by the generic text, so negative, huge or unlisted numbers are all accepted.
     * Reading ErrorDesc here is what first loads that class and runs its language choice.
     */
    public static String getCodeDesc(int nCode) {
        CURLCode code;
        try {
            // For codes 0 to 93, -1 and the custom numbers this returns a constant. Anything else,
            // such as 94 or 1500, throws and is handled just below.
            code = CURLCode.valueOf(nCode);
        } catch (IllegalArgumentException e) { // a code not listed here, e.g. from a newer libcurl
            // Generic text built from the CURLE_NONE message, the CURLE_CODE label and the raw
            // number. With the English texts, 5000 gives "Unknown error. Error Code:5000)". The
            // number is formatted under the default locale.
            return String.format(Locale.getDefault(), "%s. %s:%d)", ErrorDesc.CURLE_NONE, ErrorDesc.CURLE_CODE, nCode);
        }
        // Delegates to the enum overload, so a mapped code still goes through the
        // isNeedDisableDesc filter.
        return getCodeDesc(code);
    }

    /**
     * Returns the text for a constant in the language chosen when ErrorDesc loaded. Only codes for
     * which isNeedDisableDesc returns false get a specific message; every other code gets the
     * generic unknown-error text carrying its number.
     */
    public static String getCodeDesc(CURLCode code) {
        // The null check has to come before isNeedDisableDesc, because switching on a null enum
        // throws NullPointerException.
        if (code == null) {
            return "";
        }

        // isNeedDisableDesc returns true for every code it does not list, so CURLE_OK, CURLE_NONE,
        // CURLE_URL_EMPTY and the FTP, LDAP, TFTP and similar codes all take this branch.
        if (isNeedDisableDesc(code)) {
            // Same layout as the text for unmapped numbers in getCodeDesc(int), so the two cases
            // differ only by the number. For example, CURLE_OK gives "Unknown error. Error
            // Code:0)" with the English texts.
            return String.format(Locale.getDefault(), "%s. %s:%d)", ErrorDesc.CURLE_NONE, ErrorDesc.CURLE_CODE, code.intValue());
        }

        // Maps each constant to its ErrorDesc field of the same name. Only codes that pass the
        // check above reach this switch, so a new code needs both a case here and an entry in
        // isNeedDisableDesc's list before its own text is shown.
        switch (code) {
            case CURLE_OK:
                return ErrorDesc.CURLE_OK;
            case CURLE_UNSUPPORTED_PROTOCOL:
                return ErrorDesc.CURLE_UNSUPPORTED_PROTOCOL;
            case CURLE_FAILED_INIT:
                return ErrorDesc.CURLE_FAILED_INIT;
            case CURLE_URL_MALFORMAT:
                return ErrorDesc.CURLE_URL_MALFORMAT;
            case CURLE_NOT_BUILT_IN:
                return ErrorDesc.CURLE_NOT_BUILT_IN;
            case CURLE_COULDNT_RESOLVE_PROXY:
                return ErrorDesc.CURLE_COULDNT_RESOLVE_PROXY;
            // Shown with its own text, which asks the user to check DNS settings; the proxy case
            // above is treated the same way.
            case CURLE_COULDNT_RESOLVE_HOST:
                return ErrorDesc.CURLE_COULDNT_RESOLVE_HOST;
            case CURLE_COULDNT_CONNECT:
                return ErrorDesc.CURLE_COULDNT_CONNECT;
            case CURLE_WEIRD_SERVER_REPLY:
                return ErrorDesc.CURLE_WEIRD_SERVER_REPLY;
            case CURLE_REMOTE_ACCESS_DENIED:
                return ErrorDesc.CURLE_REMOTE_ACCESS_DENIED;
            case CURLE_FTP_ACCEPT_FAILED:
                return ErrorDesc.CURLE_FTP_ACCEPT_FAILED;
            case CURLE_FTP_ACCEPT_TIMEOUT:
                return ErrorDesc.CURLE_FTP_ACCEPT_TIMEOUT;
            // The PRET case (84) sits among the FTP cases rather than in numeric order; case order
            // inside a switch has no effect on the result.
            case CURLE_FTP_PRET_FAILED:
                return ErrorDesc.CURLE_FTP_PRET_FAILED;
            case CURLE_FTP_WEIRD_PASS_REPLY:
                return ErrorDesc.CURLE_FTP_WEIRD_PASS_REPLY;
            case CURLE_FTP_WEIRD_PASV_REPLY:
                return ErrorDesc.CURLE_FTP_WEIRD_PASV_REPLY;
            case CURLE_FTP_WEIRD_227_FORMAT:
                return ErrorDesc.CURLE_FTP_WEIRD_227_FORMAT;
            case CURLE_FTP_CANT_GET_HOST:
                return ErrorDesc.CURLE_FTP_CANT_GET_HOST;
            case CURLE_HTTP2:
                return ErrorDesc.CURLE_HTTP2;
            case CURLE_FTP_COULDNT_SET_TYPE:
                return ErrorDesc.CURLE_FTP_COULDNT_SET_TYPE;
            case CURLE_PARTIAL_FILE:
                return ErrorDesc.CURLE_PARTIAL_FILE;
            case CURLE_FTP_COULDNT_RETR_FILE:
                return ErrorDesc.CURLE_FTP_COULDNT_RETR_FILE;
            case CURLE_QUOTE_ERROR:
                return ErrorDesc.CURLE_QUOTE_ERROR;
            case CURLE_HTTP_RETURNED_ERROR:
                return ErrorDesc.CURLE_HTTP_RETURNED_ERROR;
            case CURLE_WRITE_ERROR:
                return ErrorDesc.CURLE_WRITE_ERROR;
            case CURLE_UPLOAD_FAILED:
                return ErrorDesc.CURLE_UPLOAD_FAILED;
            case CURLE_READ_ERROR:
                return ErrorDesc.CURLE_READ_ERROR;
            case CURLE_OUT_OF_MEMORY:
                return ErrorDesc.CURLE_OUT_OF_MEMORY;
            // One of the codes isNeedDisableDesc lets through, so a timeout reaches the user as
            // its own message rather than as a bare number.
            case CURLE_OPERATION_TIMEDOUT:
                return ErrorDesc.CURLE_OPERATION_TIMEDOUT;
            case CURLE_FTP_PORT_FAILED:
                return ErrorDesc.CURLE_FTP_PORT_FAILED;
            case CURLE_FTP_COULDNT_USE_REST:
                return ErrorDesc.CURLE_FTP_COULDNT_USE_REST;
            case CURLE_RANGE_ERROR:
                return ErrorDesc.CURLE_RANGE_ERROR;
            case CURLE_HTTP_POST_ERROR:
                return ErrorDesc.CURLE_HTTP_POST_ERROR;
            case CURLE_SSL_CONNECT_ERROR:
                return ErrorDesc.CURLE_SSL_CONNECT_ERROR;
            case CURLE_BAD_DOWNLOAD_RESUME:
                return ErrorDesc.CURLE_BAD_DOWNLOAD_RESUME;
            case CURLE_FILE_COULDNT_READ_FILE:
                return ErrorDesc.CURLE_FILE_COULDNT_READ_FILE;
            case CURLE_LDAP_CANNOT_BIND:
                return ErrorDesc.CURLE_LDAP_CANNOT_BIND;
            case CURLE_LDAP_SEARCH_FAILED:
                return ErrorDesc.CURLE_LDAP_SEARCH_FAILED;
            case CURLE_FUNCTION_NOT_FOUND:
                return ErrorDesc.CURLE_FUNCTION_NOT_FOUND;
            case CURLE_ABORTED_BY_CALLBACK:
                return ErrorDesc.CURLE_ABORTED_BY_CALLBACK;
            case CURLE_BAD_FUNCTION_ARGUMENT:
                return ErrorDesc.CURLE_BAD_FUNCTION_ARGUMENT;
            case CURLE_INTERFACE_FAILED:
                return ErrorDesc.CURLE_INTERFACE_FAILED;
            case CURLE_TOO_MANY_REDIRECTS:
                return ErrorDesc.CURLE_TOO_MANY_REDIRECTS;
            case CURLE_UNKNOWN_OPTION:
                return ErrorDesc.CURLE_UNKNOWN_OPTION;
            case CURLE_TELNET_OPTION_SYNTAX:
                return ErrorDesc.CURLE_TELNET_OPTION_SYNTAX;
            // Certificate and TLS failures (35, 51, 60) are among the listed codes, so their
            // texts, which mention checking the certificate, are the ones users see.
            case CURLE_PEER_FAILED_VERIFICATION:
                return ErrorDesc.CURLE_PEER_FAILED_VERIFICATION;
            case CURLE_GOT_NOTHING:
                return ErrorDesc.CURLE_GOT_NOTHING;
            case CURLE_SSL_ENGINE_NOTFOUND:
                return ErrorDesc.CURLE_SSL_ENGINE_NOTFOUND;
            case CURLE_SSL_ENGINE_SETFAILED:
                return ErrorDesc.CURLE_SSL_ENGINE_SETFAILED;
            case CURLE_SSL_ENGINE_INITFAILED:
                return ErrorDesc.CURLE_SSL_ENGINE_INITFAILED;
            case CURLE_SEND_ERROR:
                return ErrorDesc.CURLE_SEND_ERROR;
            case CURLE_RECV_ERROR:
                return ErrorDesc.CURLE_RECV_ERROR;
            case CURLE_SSL_CERTPROBLEM:
                return ErrorDesc.CURLE_SSL_CERTPROBLEM;
            case CURLE_SSL_CIPHER:
                return ErrorDesc.CURLE_SSL_CIPHER;
            case CURLE_SSL_CACERT:
                return ErrorDesc.CURLE_SSL_CACERT;
            case CURLE_SSL_CACERT_BADFILE:
                return ErrorDesc.CURLE_SSL_CACERT_BADFILE;
            case CURLE_BAD_CONTENT_ENCODING:
                return ErrorDesc.CURLE_BAD_CONTENT_ENCODING;
            case CURLE_LDAP_INVALID_URL:
                return ErrorDesc.CURLE_LDAP_INVALID_URL;
            case CURLE_FILESIZE_EXCEEDED:
                return ErrorDesc.CURLE_FILESIZE_EXCEEDED;
            case CURLE_USE_SSL_FAILED:
                return ErrorDesc.CURLE_USE_SSL_FAILED;
            case CURLE_SSL_SHUTDOWN_FAILED:
                return ErrorDesc.CURLE_SSL_SHUTDOWN_FAILED;
            case CURLE_SSL_CRL_BADFILE:
                return ErrorDesc.CURLE_SSL_CRL_BADFILE;
            case CURLE_SSL_ISSUER_ERROR:
                return ErrorDesc.CURLE_SSL_ISSUER_ERROR;
            case CURLE_SEND_FAIL_REWIND:
                return ErrorDesc.CURLE_SEND_FAIL_REWIND;
            case CURLE_LOGIN_DENIED:
                return ErrorDesc.CURLE_LOGIN_DENIED;
            case CURLE_TFTP_NOTFOUND:
                return ErrorDesc.CURLE_TFTP_NOTFOUND;
            case CURLE_TFTP_PERM:
                return ErrorDesc.CURLE_TFTP_PERM;
            case CURLE_REMOTE_DISK_FULL:
                return ErrorDesc.CURLE_REMOTE_DISK_FULL;
            case CURLE_TFTP_ILLEGAL:
                return ErrorDesc.CURLE_TFTP_ILLEGAL;
            case CURLE_TFTP_UNKNOWNID:
                return ErrorDesc.CURLE_TFTP_UNKNOWNID;
            case CURLE_REMOTE_FILE_EXISTS:
                return ErrorDesc.CURLE_REMOTE_FILE_EXISTS;
            case CURLE_TFTP_NOSUCHUSER:
                return ErrorDesc.CURLE_TFTP_NOSUCHUSER;
            case CURLE_CONV_FAILED:
                return ErrorDesc.CURLE_CONV_FAILED;
            case CURLE_CONV_REQD:
                return ErrorDesc.CURLE_CONV_REQD;
            case CURLE_REMOTE_FILE_NOT_FOUND:
                return ErrorDesc.CURLE_REMOTE_FILE_NOT_FOUND;
            case CURLE_SSH:
                return ErrorDesc.CURLE_SSH;
            case CURLE_AGAIN:
                return ErrorDesc.CURLE_AGAIN;
            case CURLE_RTSP_CSEQ_ERROR:
                return ErrorDesc.CURLE_RTSP_CSEQ_ERROR;
            case CURLE_RTSP_SESSION_ERROR:
                return ErrorDesc.CURLE_RTSP_SESSION_ERROR;
            case CURLE_FTP_BAD_FILE_LIST:
                return ErrorDesc.CURLE_FTP_BAD_FILE_LIST;
            case CURLE_CHUNK_FAILED:
                return ErrorDesc.CURLE_CHUNK_FAILED;
            case CURLE_NO_CONNECTION_AVAILABLE:
                return ErrorDesc.CURLE_NO_CONNECTION_AVAILABLE;
            case CURLE_SSL_PINNEDPUBKEYNOTMATCH:
                return ErrorDesc.CURLE_SSL_PINNEDPUBKEYNOTMATCH;
            case CURLE_SSL_INVALIDCERTSTATUS:
                return ErrorDesc.CURLE_SSL_INVALIDCERTSTATUS;
            case CURLE_HTTP2_STREAM:
                return ErrorDesc.CURLE_HTTP2_STREAM;

            case CURLE_NONE:
                return ErrorDesc.CURLE_NONE;

            /*自定义错误码*/
            case CURLE_URL_EMPTY:
                return ErrorDesc.CURLE_URL_EMPTY;
            case CURLE_INVALID_HTTP_TYPE:
                return ErrorDesc.CURLE_INVALID_HTTP_TYPE;
            // The only custom 100x code whose own text reaches the caller.
            case CURLE_CONNECTION_FAIL:
                return ErrorDesc.CURLE_CONNECTION_FAIL;

            /*MDM*/
            case CURLE_MDM_REGISTER_OK:
                // The success code for MDM registration also passes through this lookup; its text
                // reads as a success message, not an error.
                return ErrorDesc.CURLE_MDM_REGISTER_OK;
            case CURLE_MDM_REG_NEED_POLICY:
                return ErrorDesc.CURLE_MDM_REG_NEED_POLICY;
            case CURLE_MDM_CHECK_LICENSE_FAIL:
                return ErrorDesc.CURLE_MDM_CHECK_LICENSE_FAIL;
            case CURLE_MDM_REG_PULL_POLICY_FAIL:
                return ErrorDesc.CURLE_MDM_REG_PULL_POLICY_FAIL;
            case CURLE_MDM_REG_CHECK_DATA_ERROR:
                return ErrorDesc.CURLE_MDM_REG_CHECK_DATA_ERROR;
            case CURLE_MDM_CFG_GET_MOBILEID_FAIL:
                return ErrorDesc.CURLE_MDM_CFG_GET_MOBILEID_FAIL;
            case CURLE_MDM_CFG_UQID_NULL:
                return ErrorDesc.CURLE_MDM_CFG_UQID_NULL;
            case CURLE_MDM_CFG_PARSE_CONFIG_FAIL:
                return ErrorDesc.CURLE_MDM_CFG_PARSE_CONFIG_FAIL;
            case CURLE_MDM_GET_TOKEN_FAIL:
                return ErrorDesc.CURLE_MDM_GET_TOKEN_FAIL;
            case CURLE_MDM_GET_CHECKIN_URL_FAIL:
                return ErrorDesc.CURLE_MDM_GET_CHECKIN_URL_FAIL;
            case CURLE_MDM_UQIQ_NOT_EQUALS:
                return ErrorDesc.CURLE_MDM_UQIQ_NOT_EQUALS;
        }

        // A switch statement over an enum with no default is not treated as exhaustive, so a
        // return is still needed after it. Any constant without a case here yields an empty
        // string.
        return "";
    }

    /**
     * Returns false for the DNS, connect, server-reply, access-denied, timeout and TLS certificate
     * codes, for CURLE_CONNECTION_FAIL and for all eleven MDM codes, and true for every other
     * constant. getCodeDesc treats true as "hide the specific text". A null argument throws
     * NullPointerException from the switch.
     */
    public static boolean isNeedDisableDesc(CURLCode code) {
        switch (code) {
            /* couldn't resolve proxy. The given proxy host could not be resolved. */
            case CURLE_COULDNT_RESOLVE_PROXY:
                /* couldn't resolve host. The given remote host was not resolved. */
            case CURLE_COULDNT_RESOLVE_HOST:
                /* failed to connect to host or proxy. */
            case CURLE_COULDNT_CONNECT:
                /* the server sent data libcurl couldn't parse. */
            case CURLE_WEIRD_SERVER_REPLY:
                /* we were denied access to the resource given in the URL. */
            case CURLE_REMOTE_ACCESS_DENIED:
                /* Error code 28: Operation timed out. */
            case CURLE_OPERATION_TIMEDOUT:
                /* SSL connection error. */
            case CURLE_SSL_CONNECT_ERROR:
                /* The peer's SSL/TLS certificate/SSH key was not ok. */
            case CURLE_PEER_FAILED_VERIFICATION:
                /* The CA certificate was invalid. */
            case CURLE_SSL_CACERT:
            // CURLE_URL_EMPTY and CURLE_INVALID_HTTP_TYPE are not listed, so only this custom code
            // falls through to false.
            case CURLE_CONNECTION_FAIL:
            case CURLE_MDM_REGISTER_OK:
            case CURLE_MDM_REG_NEED_POLICY:
            case CURLE_MDM_CHECK_LICENSE_FAIL:
            case CURLE_MDM_REG_PULL_POLICY_FAIL:
            case CURLE_MDM_REG_CHECK_DATA_ERROR:
            case CURLE_MDM_CFG_GET_MOBILEID_FAIL:
            case CURLE_MDM_CFG_UQID_NULL:
            case CURLE_MDM_CFG_PARSE_CONFIG_FAIL:
            case CURLE_MDM_GET_TOKEN_FAIL:
            case CURLE_MDM_GET_CHECKIN_URL_FAIL:
            case CURLE_MDM_UQIQ_NOT_EQUALS:
                // Every listed case falls through to here, so each of those codes keeps its
                // specific message.
                return false;
            // Catches every unlisted constant, including CURLE_OK, CURLE_NONE, CURL_LAST and the
            // placeholder slots.
            default:
                return true;
        }
    }

    /**
     * Numeric code from the constant's declaration; the constructor always overwrites the -1
     * initializer. valueOf never reads this field, so if anything assigned it, intValue and
     * valueOf would no longer round-trip.
     */
    public int mValue = -1;

    /**
     * Enum constructors are implicitly private; each constant passes in its code, for example 28
     * for CURLE_OPERATION_TIMEDOUT.
     */
    private CURLCode(int value) {
        this.mValue = value;
    }

    /**
     * Returns mValue. getCodeDesc uses it as the number in the generic text, for example 6 for
     * CURLE_COULDNT_RESOLVE_HOST.
     */
    public final int intValue() {
        return this.mValue;
    }

    /**
     * Overloads the built-in valueOf(String) to look up by number instead of by name. Values 0 to
     * 93 are looked up by position, -1 and the custom codes through explicit checks, and anything
     * else throws IllegalArgumentException.
     */
    public static CURLCode valueOf(int nCode) {
        // The bounds are ordinals 0 and 93, which equal the values there. For example, 28 passes
        // and values()[28] is CURLE_OPERATION_TIMEDOUT, whose value is also 28, while 94 fails the
        // test and reaches the switch, where it throws.
        if (CURLE_OK.ordinal() <= nCode && nCode <= CURLCode.CURL_LAST.ordinal()) {
            // values() returns a new copy of the constant array on every call, so each lookup in
            // this range allocates an array.
            return CURLCode.values()[nCode];
        } else if (-1 == nCode) {
            return CURLE_NONE;
        } else {
            // Custom codes are matched by literal number; each literal must equal the value in the
            // matching constant's declaration.
            switch (nCode) {
                case 1001:
                    return CURLE_URL_EMPTY;
                case 1002:
                    return CURLE_INVALID_HTTP_TYPE;
                case 1003:
                    return CURLE_CONNECTION_FAIL;

                case 2000:
                    return CURLE_MDM_REGISTER_OK;

                case 2001:
                    return CURLE_MDM_REG_NEED_POLICY;

                case 2002:
                    return CURLE_MDM_CHECK_LICENSE_FAIL;

                case 2003:
                    return CURLE_MDM_REG_PULL_POLICY_FAIL;

                case 2004:
                    return CURLE_MDM_REG_CHECK_DATA_ERROR;

                case 2005:
                    return CURLE_MDM_CFG_GET_MOBILEID_FAIL;

                case 2006:
                    return CURLE_MDM_CFG_UQID_NULL;

                case 2007:
                    return CURLE_MDM_CFG_PARSE_CONFIG_FAIL;

                case 2008:
                    return CURLE_MDM_GET_TOKEN_FAIL;

                case 2009:
                    return CURLE_MDM_GET_CHECKIN_URL_FAIL;

                case 2010:
                    return CURLE_MDM_UQIQ_NOT_EQUALS;

                default:
                    // Any other number, for example 94, 1004 or 1999, ends here. getCodeDesc(int)
                    // catches this exception; direct callers of valueOf must handle it themselves.
                    throw new IllegalArgumentException(String.format(Locale.getDefault(), "CURL code %d undefined!", nCode));
            }
        }
    }

    /**
     * 所有版本打在一起的错误原因项
     */
    public static class ErrorDesc {
        /**
         * ErrorDesc holds one message field per constant, sharing the constant's name, plus the
         * CURLE_CODE label. The fields are public, non-final statics written by CnValues.init or
         * EnValues.init, so the last init to run decides the language every later lookup sees.
         */
        public static String CURLE_OK;

        public static String CURLE_UNSUPPORTED_PROTOCOL;

        public static String CURLE_FAILED_INIT;

        public static String CURLE_URL_MALFORMAT;

        public static String CURLE_NOT_BUILT_IN;

        public static String CURLE_COULDNT_RESOLVE_PROXY;

        public static String CURLE_COULDNT_RESOLVE_HOST;

        public static String CURLE_COULDNT_CONNECT;

        public static String CURLE_WEIRD_SERVER_REPLY;

        public static String CURLE_REMOTE_ACCESS_DENIED;

        public static String CURLE_FTP_ACCEPT_FAILED;

        public static String CURLE_FTP_ACCEPT_TIMEOUT;

        public static String CURLE_FTP_PRET_FAILED;

        public static String CURLE_FTP_WEIRD_PASS_REPLY;

        public static String CURLE_FTP_WEIRD_PASV_REPLY;

        public static String CURLE_FTP_WEIRD_227_FORMAT;

        public static String CURLE_FTP_CANT_GET_HOST;

        public static String CURLE_HTTP2;

        public static String CURLE_FTP_COULDNT_SET_TYPE;

        public static String CURLE_PARTIAL_FILE;

        public static String CURLE_FTP_COULDNT_RETR_FILE;

        /**
         * Placeholder texts such as this one are set to empty strings by both init methods and are
         * never returned by getCodeDesc's switch.
         */
        public static String CURLE_OBSOLETE20;

        public static String CURLE_QUOTE_ERROR;

        public static String CURLE_HTTP_RETURNED_ERROR;

        public static String CURLE_WRITE_ERROR;

        public static String CURLE_UPLOAD_FAILED;

        public static String CURLE_OBSOLETE24;

        public static String CURLE_READ_ERROR;

        public static String CURLE_OUT_OF_MEMORY;

        public static String CURLE_OPERATION_TIMEDOUT;

        public static String CURLE_OBSOLETE29;

        public static String CURLE_FTP_PORT_FAILED;

        public static String CURLE_FTP_COULDNT_USE_REST;

        public static String CURLE_OBSOLETE32;

        public static String CURLE_RANGE_ERROR;

        public static String CURLE_HTTP_POST_ERROR;

        public static String CURLE_SSL_CONNECT_ERROR;

        public static String CURLE_BAD_DOWNLOAD_RESUME;

        public static String CURLE_FILE_COULDNT_READ_FILE;

        public static String CURLE_LDAP_CANNOT_BIND;

        public static String CURLE_LDAP_SEARCH_FAILED;

        public static String CURLE_OBSOLETE40;

        public static String CURLE_FUNCTION_NOT_FOUND;

        public static String CURLE_ABORTED_BY_CALLBACK;

        public static String CURLE_BAD_FUNCTION_ARGUMENT;

        public static String CURLE_OBSOLETE44;

        public static String CURLE_INTERFACE_FAILED;

        public static String CURLE_OBSOLETE46;

        public static String CURLE_TOO_MANY_REDIRECTS;

        public static String CURLE_UNKNOWN_OPTION;

        public static String CURLE_TELNET_OPTION_SYNTAX;

        public static String CURLE_OBSOLETE50;

        public static String CURLE_PEER_FAILED_VERIFICATION;

        public static String CURLE_GOT_NOTHING;

        public static String CURLE_SSL_ENGINE_NOTFOUND;

        public static String CURLE_SSL_ENGINE_SETFAILED;

        public static String CURLE_SSL_ENGINE_INITFAILED;

        public static String CURLE_SEND_ERROR;

        public static String CURLE_RECV_ERROR;

        public static String CURLE_OBSOLETE57;

        public static String CURLE_SSL_CERTPROBLEM;

        public static String CURLE_SSL_CIPHER;

        public static String CURLE_SSL_CACERT;

        public static String CURLE_SSL_CACERT_BADFILE;

        public static String CURLE_BAD_CONTENT_ENCODING;

        public static String CURLE_LDAP_INVALID_URL;

        public static String CURLE_FILESIZE_EXCEEDED;

        public static String CURLE_USE_SSL_FAILED;

        public static String CURLE_SSL_SHUTDOWN_FAILED;

        public static String CURLE_SSL_CRL_BADFILE;

        public static String CURLE_SSL_ISSUER_ERROR;

        public static String CURLE_SEND_FAIL_REWIND;

        public static String CURLE_LOGIN_DENIED;

        public static String CURLE_TFTP_NOTFOUND;

        public static String CURLE_TFTP_PERM;

        public static String CURLE_REMOTE_DISK_FULL;

        public static String CURLE_TFTP_ILLEGAL;

        public static String CURLE_TFTP_UNKNOWNID;

        public static String CURLE_REMOTE_FILE_EXISTS;

        public static String CURLE_TFTP_NOSUCHUSER;

        public static String CURLE_CONV_FAILED;

        public static String CURLE_CONV_REQD;

        public static String CURLE_REMOTE_FILE_NOT_FOUND;

        public static String CURLE_SSH;

        public static String CURLE_AGAIN;

        public static String CURLE_RTSP_CSEQ_ERROR;

        public static String CURLE_RTSP_SESSION_ERROR;

        public static String CURLE_FTP_BAD_FILE_LIST;

        public static String CURLE_CHUNK_FAILED;

        public static String CURLE_NO_CONNECTION_AVAILABLE;

        public static String CURLE_SSL_PINNEDPUBKEYNOTMATCH;

        public static String CURLE_SSL_INVALIDCERTSTATUS;

        public static String CURLE_HTTP2_STREAM;

        /**
         * Set to an empty string by both init methods; CURL_LAST has no case in getCodeDesc's
         * switch.
         */
        public static String CURL_LAST;

        /**
         * First part of the generic fallback text built by both getCodeDesc overloads.
         */
        public static String CURLE_NONE;

        public static String CURLE_URL_EMPTY;

        public static String CURLE_INVALID_HTTP_TYPE;

        public static String CURLE_CONNECTION_FAIL;

        public static String CURLE_MDM_REGISTER_OK;

        public static String CURLE_MDM_REG_NEED_POLICY;

        public static String CURLE_MDM_CHECK_LICENSE_FAIL;

        public static String CURLE_MDM_REG_PULL_POLICY_FAIL;

        public static String CURLE_MDM_REG_CHECK_DATA_ERROR;

        public static String CURLE_MDM_CFG_GET_MOBILEID_FAIL;

        public static String CURLE_MDM_CFG_UQID_NULL;

        public static String CURLE_MDM_CFG_PARSE_CONFIG_FAIL;

        public static String CURLE_MDM_GET_TOKEN_FAIL;

        public static String CURLE_MDM_GET_CHECKIN_URL_FAIL;

        public static String CURLE_MDM_UQIQ_NOT_EQUALS;

        /**
         * Label placed between the CURLE_NONE text and the number in the generic fallback string,
         * for example "Error Code" in English.
         */
        public static String CURLE_CODE;

        /**
         * 静态方法 自动获取本地语言
         */
        static {
            // Reads the default locale only once, when ErrorDesc is first initialized, for example
            // on the first getCodeDesc call. Changing the default locale later does not run this
            // block again.
            Locale local = Locale.getDefault();
            String iso3Country;
            try {
                // A second test for the Chinese case that uses the three-letter country code. The
                // catch keeps a locale with no such code from failing class initialization, which
                // would leave ErrorDesc unusable for the rest of the process.
                iso3Country = local.getISO3Country();
            } catch (MissingResourceException e) { // a region with no three-letter code, e.g. 419
                iso3Country = "";
            }
            // Chinese is chosen when the language is zh or the country is CN. So zh_TW and en_CN
            // both get Chinese texts, while en_US, fr_FR or a locale with an empty country get
            // English.
            if (local.equals(Locale.CHINA) || local.equals(Locale.CHINESE)
                    || local.getCountry().equals("CN")
                    || local.getLanguage().equals("zh")
                    || iso3Country.equals("CHN")) {
                // Fills the fields with Chinese texts.
                CnValues.init();
            } else {
                // Every locale that fails the test above gets the English texts.
                EnValues.init();
            }
        }
    }

    /**
     * 反馈中文提示信息
     */
    public static class CnValues {

        /**
         * Writes Chinese texts into the ErrorDesc fields. If this is called before ErrorDesc has
         * loaded, the first assignment triggers ErrorDesc's static initializer, which may write
         * English texts first; the assignments here then replace them, so the result is Chinese
         * either way.
         */
        public static void init() {
            // The label used in the generic fallback string, so with Chinese selected even hidden
            // codes show a Chinese label before the number.
            ErrorDesc.CURLE_CODE = "错误码";
            ErrorDesc.CURLE_OK = "正确";

            ErrorDesc.CURLE_UNSUPPORTED_PROTOCOL = "不支持的协议类型";
            ErrorDesc.CURLE_FAILED_INIT = "初始化失败";
            ErrorDesc.CURLE_URL_MALFORMAT = "URL格式错误或缺少URL";
            ErrorDesc.CURLE_NOT_BUILT_IN = "当前请求的协议或参数未定义";

            // These DNS, connect, reply and access-denied texts are shown to users because
            // isNeedDisableDesc lists their codes.
            ErrorDesc.CURLE_COULDNT_RESOLVE_PROXY = "无法解析代理名称, 请检查DNS配置";
            ErrorDesc.CURLE_COULDNT_RESOLVE_HOST = "无法解析主机名, 请检查DNS配置";
            ErrorDesc.CURLE_COULDNT_CONNECT = "无法连接到服务器";
            ErrorDesc.CURLE_WEIRD_SERVER_REPLY = "收到无法解析的回复数据, 请联系管理员";
            ErrorDesc.CURLE_REMOTE_ACCESS_DENIED = "拒绝访问, 请联系管理员";

            ErrorDesc.CURLE_FTP_ACCEPT_FAILED = "FTP: 连接服务器失败,无法连接到数据端口";
            ErrorDesc.CURLE_FTP_ACCEPT_TIMEOUT = "FTP: 连接服务器超时";
            ErrorDesc.CURLE_FTP_PRET_FAILED = "FTP: 服务器不接受PRET命令";
            ErrorDesc.CURLE_FTP_WEIRD_PASS_REPLY = "FTP: 未知的PASS回复";
            ErrorDesc.CURLE_FTP_WEIRD_PASV_REPLY = "FTP: 未知的PASV回复";
            ErrorDesc.CURLE_FTP_WEIRD_227_FORMAT = "FTP: 未知的227响应格式";
            ErrorDesc.CURLE_FTP_CANT_GET_HOST = "FTP: 无法在PASV响应中找到主机";
            ErrorDesc.CURLE_HTTP2 = "HTTP2框架层出错";
            ErrorDesc.CURLE_FTP_COULDNT_SET_TYPE = "FTP: 无法设置文件类型";
            ErrorDesc.CURLE_PARTIAL_FILE = "部分文件被转移";
            ErrorDesc.CURLE_FTP_COULDNT_RETR_FILE = "FTP: 无法检索指定的文件";
            ErrorDesc.CURLE_QUOTE_ERROR = "Quote命令返回错误";

            ErrorDesc.CURLE_HTTP_RETURNED_ERROR = "网络请求响应码错误";
            ErrorDesc.CURLE_WRITE_ERROR = "写入文件失败, 请检查磁盘空间";

            ErrorDesc.CURLE_UPLOAD_FAILED = "上传文件失败";
            ErrorDesc.CURLE_READ_ERROR = "打开读取文件失败,请检查是否拥有读写权限";
            ErrorDesc.CURLE_OUT_OF_MEMORY = "执行失败,内存可能不足";
            // Timeout text, one of the messages getCodeDesc returns directly.
            ErrorDesc.CURLE_OPERATION_TIMEDOUT = "网络连接超时, 请稍后重试";
            ErrorDesc.CURLE_FTP_PORT_FAILED = "FTP: 执行PORT命令失败";
            ErrorDesc.CURLE_FTP_COULDNT_USE_REST = "FTP: 执行REST命令失败";
            ErrorDesc.CURLE_RANGE_ERROR = "服务器未提供请求的范围";
            ErrorDesc.CURLE_HTTP_POST_ERROR = "设置POST请求时出现内部问题";
            ErrorDesc.CURLE_SSL_CONNECT_ERROR = "SSL连接失败";
            ErrorDesc.CURLE_BAD_DOWNLOAD_RESUME = "无法恢复下载, 请重试";
            ErrorDesc.CURLE_FILE_COULDNT_READ_FILE = "无法读取到文件资源";
            ErrorDesc.CURLE_LDAP_CANNOT_BIND = "LDAP: 无法绑定";
            ErrorDesc.CURLE_LDAP_SEARCH_FAILED = "LDAP: 查找失败";

            ErrorDesc.CURLE_FUNCTION_NOT_FOUND = "CURL库未找到该功能";
            ErrorDesc.CURLE_ABORTED_BY_CALLBACK = "该操作被应用程序回调中止";
            ErrorDesc.CURLE_BAD_FUNCTION_ARGUMENT = "无效的参数";
            ErrorDesc.CURLE_INTERFACE_FAILED = "无法绑定本地连接端";

            ErrorDesc.CURLE_TOO_MANY_REDIRECTS = "重定向次数达到最大值";
            ErrorDesc.CURLE_UNKNOWN_OPTION = "给CURL库传递了未知选项";
            ErrorDesc.CURLE_TELNET_OPTION_SYNTAX = "telnet选项的格式错误";

            // Certificate-verification text for code 51; together with the SSL connect and CA
            // texts, it is shown to users as a specific message.
            ErrorDesc.CURLE_PEER_FAILED_VERIFICATION = "SSL证书或SSH远程密钥不正确, 请检查是否存在中间人攻击或证书是否有效";

            ErrorDesc.CURLE_GOT_NOTHING = "服务器没有返回任何内容";
            ErrorDesc.CURLE_SSL_ENGINE_NOTFOUND = "SSL加密引擎找不到";
            ErrorDesc.CURLE_SSL_ENGINE_SETFAILED = "无法设置默认的将SSL加密引擎";
            ErrorDesc.CURLE_SSL_ENGINE_INITFAILED = "无法初始化SSL加密引擎";
            ErrorDesc.CURLE_SEND_ERROR = "发送数据失败";
            ErrorDesc.CURLE_RECV_ERROR = "接收数据失败";
            ErrorDesc.CURLE_SSL_CERTPROBLEM = "本地SSL证书出现问题, 请联系管理员";
            ErrorDesc.CURLE_SSL_CIPHER = "无法使用指定的SSL加密套件";

            ErrorDesc.CURLE_SSL_CACERT = "SSL证书校验出错, 请检查是否存在中间人攻击或服务端证书是否有效";
            ErrorDesc.CURLE_SSL_CACERT_BADFILE = "CA证书出现问题, 请检查是否存在中间人攻击或证书是否有效";
            ErrorDesc.CURLE_BAD_CONTENT_ENCODING = "无法识别的错误或传输编码有误";

            ErrorDesc.CURLE_LDAP_INVALID_URL = "无效的LDAP地址";

            ErrorDesc.CURLE_FILESIZE_EXCEEDED = "超过文件大小";
            ErrorDesc.CURLE_USE_SSL_FAILED = "请求SSL级别失败";

            ErrorDesc.CURLE_SSL_SHUTDOWN_FAILED = "关闭SSL连接失败";
            ErrorDesc.CURLE_SSL_CRL_BADFILE = "加载CRL文件失败, 请检查格式是否正确或路径是否正确或是否可以访问";

            ErrorDesc.CURLE_SSL_ISSUER_ERROR = "SSL证书的颁发者检查失败";

            ErrorDesc.CURLE_SEND_FAIL_REWIND = "发送数据失败";
            ErrorDesc.CURLE_LOGIN_DENIED = "登录被拒绝";
            ErrorDesc.CURLE_TFTP_NOTFOUND = "TFTP: 文件不存在";
            ErrorDesc.CURLE_TFTP_PERM = "TFTP: 访问冲突";
            ErrorDesc.CURLE_REMOTE_DISK_FULL = "远端磁盘已满或超出分配";
            ErrorDesc.CURLE_TFTP_ILLEGAL = "TFTP: 非法操作";
            ErrorDesc.CURLE_TFTP_UNKNOWNID = "TFTP: 未知的传输ID";

            ErrorDesc.CURLE_REMOTE_FILE_EXISTS = "远端文件已存在";
            ErrorDesc.CURLE_TFTP_NOSUCHUSER = "TFTP: 该用户不存在";
            ErrorDesc.CURLE_CONV_FAILED = "转换失败";
            ErrorDesc.CURLE_CONV_REQD = "调用者必须注册相关回调选项";
            ErrorDesc.CURLE_REMOTE_FILE_NOT_FOUND = "远端文件不存在";

            ErrorDesc.CURLE_SSH = "SSH错误";
            ErrorDesc.CURLE_AGAIN = "Socket还未准备发送或接收数据";
            ErrorDesc.CURLE_RTSP_CSEQ_ERROR = "RTSP CSeq不匹配或无效CSeq";
            ErrorDesc.CURLE_RTSP_SESSION_ERROR = "RTSP遇到session错误";
            ErrorDesc.CURLE_FTP_BAD_FILE_LIST = "无法解析FTP文件列表";
            ErrorDesc.CURLE_CHUNK_FAILED = "块回调失败";

            ErrorDesc.CURLE_NO_CONNECTION_AVAILABLE = "达到最大连接限制";
            ErrorDesc.CURLE_SSL_PINNEDPUBKEYNOTMATCH = "SSL公钥与固定公钥不匹配";
            ErrorDesc.CURLE_SSL_INVALIDCERTSTATUS = "SSL服务器证书状态验证失败";
            ErrorDesc.CURLE_HTTP2_STREAM = "HTTP2框架层中的流错误";

            // Placeholder slots and CURL_LAST get empty strings. getCodeDesc has no case for them
            // and returns the generic text instead.
            ErrorDesc.CURLE_OBSOLETE20 = "";
            ErrorDesc.CURLE_OBSOLETE24 = "";
            ErrorDesc.CURLE_OBSOLETE29 = "";
            ErrorDesc.CURLE_OBSOLETE32 = "";
            ErrorDesc.CURLE_OBSOLETE40 = "";
            ErrorDesc.CURLE_OBSOLETE44 = "";
            ErrorDesc.CURLE_OBSOLETE46 = "";
            ErrorDesc.CURLE_OBSOLETE50 = "";
            ErrorDesc.CURLE_OBSOLETE57 = "";
            ErrorDesc.CURL_LAST = "";

            // Becomes the first part of the generic fallback message, so it appears for every
            // unmapped or hidden code.
            ErrorDesc.CURLE_NONE = "未知错误";

            ErrorDesc.CURLE_URL_EMPTY = "URL错误";
            ErrorDesc.CURLE_INVALID_HTTP_TYPE = "无效的Http请求类型";
            // The only custom 100x text getCodeDesc returns, since CURLE_CONNECTION_FAIL is the
            // only custom code isNeedDisableDesc lists.
            ErrorDesc.CURLE_CONNECTION_FAIL = "连接失败";

            // All eleven MDM texts are reachable through getCodeDesc. Assignment order here
            // differs from declaration order, which has no effect because each line writes its own
            // field.
            ErrorDesc.CURLE_MDM_REGISTER_OK = "MDM注册成功";
            ErrorDesc.CURLE_MDM_REG_NEED_POLICY = "MDM需要请求设备管理权限";
            ErrorDesc.CURLE_MDM_CHECK_LICENSE_FAIL = "移动设备管理注册失败，超过了最大授权数。";
            ErrorDesc.CURLE_MDM_REG_PULL_POLICY_FAIL = "MDM注册拉取全局策略失败";
            ErrorDesc.CURLE_MDM_REG_CHECK_DATA_ERROR = "服务器返回的注册数据错误, 请联系管理员";
            ErrorDesc.CURLE_MDM_CFG_PARSE_CONFIG_FAIL = "解析MDM注册配置失败, 请联系管理员";
            ErrorDesc.CURLE_MDM_CFG_GET_MOBILEID_FAIL = "获取设备ID失败, 请检查是否允许获取设备ID";
            ErrorDesc.CURLE_MDM_CFG_UQID_NULL = "MDM注册ID为空, 请联系管理员";
            ErrorDesc.CURLE_MDM_GET_CHECKIN_URL_FAIL = "获取检查授权地址失败, 请联系管理员";
            ErrorDesc.CURLE_MDM_GET_TOKEN_FAIL = "获取MDM配置失败, 请重试";

            // Last Chinese assignment; after this, every ErrorDesc field written by this method
            // holds a Chinese text.
            ErrorDesc.CURLE_MDM_UQIQ_NOT_EQUALS = "服务端下发的uqid和本地的不一致";
        }
    }

    /**
     * 反馈英文错误信息
     */
    public static class EnValues {
        /**
         * Writes English texts into the ErrorDesc fields. It is the default choice in ErrorDesc's
         * static initializer, and it follows the same class-initialization order as CnValues.init
         * when it is called before ErrorDesc has loaded.
         */
        public static void init() {
            // Label used in the generic fallback; with English texts, code 0 shows as "Unknown
            // error. Error Code:0)".
            ErrorDesc.CURLE_CODE = "Error Code";
            ErrorDesc.CURLE_OK = "No error";

            ErrorDesc.CURLE_UNSUPPORTED_PROTOCOL = "Unsupported protocol";
            ErrorDesc.CURLE_FAILED_INIT = "Failed initialization";
            ErrorDesc.CURLE_URL_MALFORMAT = "URL using bad/illegal format or missing URL";
            ErrorDesc.CURLE_NOT_BUILT_IN = "A requested feature, protocol or option was not found built-in in this libcurl due to a build-time decision.";

            // The proxy and host resolution texts ask the user to check DNS settings; both codes
            // are listed in isNeedDisableDesc, so these strings reach the caller.
            ErrorDesc.CURLE_COULDNT_RESOLVE_PROXY = "Couldn't resolve proxy name. Please check DNS settings.";
            ErrorDesc.CURLE_COULDNT_RESOLVE_HOST = "Couldn't resolve host name. Please check DNS settings.";
            ErrorDesc.CURLE_COULDNT_CONNECT = "Couldn't connect to server";
            ErrorDesc.CURLE_WEIRD_SERVER_REPLY = "Weird server reply. Please contact administrator.";
            ErrorDesc.CURLE_REMOTE_ACCESS_DENIED = "Access denied to remote resource. Please contact administrator.";

            ErrorDesc.CURLE_FTP_ACCEPT_FAILED = "FTP: The server failed to connect to data port";
            ErrorDesc.CURLE_FTP_ACCEPT_TIMEOUT = "FTP: Accepting server connect has timed out";
            ErrorDesc.CURLE_FTP_PRET_FAILED = "FTP: The server did not accept the PRET command.";
            ErrorDesc.CURLE_FTP_WEIRD_PASS_REPLY = "FTP: unknown PASS reply";
            ErrorDesc.CURLE_FTP_WEIRD_PASV_REPLY = "FTP: unknown PASV reply";
            ErrorDesc.CURLE_FTP_WEIRD_227_FORMAT = "FTP: unknown 227 response format";
            ErrorDesc.CURLE_FTP_CANT_GET_HOST = "FTP: can't figure out the host in the PASV response";

            ErrorDesc.CURLE_HTTP2 = "Error in the HTTP2 framing layer";
            ErrorDesc.CURLE_FTP_COULDNT_SET_TYPE = "FTP: couldn't set file type";
            ErrorDesc.CURLE_PARTIAL_FILE = "Transferred a partial file";
            ErrorDesc.CURLE_FTP_COULDNT_RETR_FILE = "FTP: couldn't retrieve (RETR failed) the specified file";
            ErrorDesc.CURLE_QUOTE_ERROR = "Quote command returned error";

            ErrorDesc.CURLE_HTTP_RETURNED_ERROR = "HTTP response code said error";
            ErrorDesc.CURLE_WRITE_ERROR = "Failed writing received data to disk/application";

            ErrorDesc.CURLE_UPLOAD_FAILED = "Upload failed (at start/before it took off)";
            ErrorDesc.CURLE_READ_ERROR = "Failed to open/read local data from file/application";
            ErrorDesc.CURLE_OUT_OF_MEMORY = "Out of memory";
            // English timeout text, returned directly for code 28.
            ErrorDesc.CURLE_OPERATION_TIMEDOUT = "Timeout was reached";
            ErrorDesc.CURLE_FTP_PORT_FAILED = "FTP: command PORT failed";
            ErrorDesc.CURLE_FTP_COULDNT_USE_REST = "FTP: command REST failed";
            ErrorDesc.CURLE_RANGE_ERROR = "Requested range was not delivered by the server";
            ErrorDesc.CURLE_HTTP_POST_ERROR = "Internal problem setting up the POST";
            // The SSL connect, peer verification and CA certificate texts nearby are the TLS
            // messages getCodeDesc returns directly.
            ErrorDesc.CURLE_SSL_CONNECT_ERROR = "SSL connect error";
            ErrorDesc.CURLE_BAD_DOWNLOAD_RESUME = "Couldn't resume download";
            ErrorDesc.CURLE_FILE_COULDNT_READ_FILE = "Couldn't read a file:// file";
            ErrorDesc.CURLE_LDAP_CANNOT_BIND = "LDAP: cannot bind";
            ErrorDesc.CURLE_LDAP_SEARCH_FAILED = "LDAP: search failed";

            ErrorDesc.CURLE_FUNCTION_NOT_FOUND = "A required function in the library was not found";
            ErrorDesc.CURLE_ABORTED_BY_CALLBACK = "Operation was aborted by an application callback";
            ErrorDesc.CURLE_BAD_FUNCTION_ARGUMENT = "A libcurl function was given a bad argument";
            ErrorDesc.CURLE_INTERFACE_FAILED = "Failed binding local connection end";

            ErrorDesc.CURLE_TOO_MANY_REDIRECTS = "Number of redirects hit maximum amount";
            ErrorDesc.CURLE_UNKNOWN_OPTION = "An unknown option was passed in to libcurl";
            ErrorDesc.CURLE_TELNET_OPTION_SYNTAX = "Malformed telnet option";

            // Text for code 51, shown because CURLE_PEER_FAILED_VERIFICATION is listed in
            // isNeedDisableDesc.
            ErrorDesc.CURLE_PEER_FAILED_VERIFICATION = "SSL peer certificate or SSH remote key was not OK";

            ErrorDesc.CURLE_GOT_NOTHING = "Server returned nothing (no headers, no data)";
            ErrorDesc.CURLE_SSL_ENGINE_NOTFOUND = "SSL crypto engine not found";
            ErrorDesc.CURLE_SSL_ENGINE_SETFAILED = "Can not set SSL crypto engine as default";
            ErrorDesc.CURLE_SSL_ENGINE_INITFAILED = "Failed to initialise SSL crypto engine";
            ErrorDesc.CURLE_SEND_ERROR = "Failed sending data to the peer";
            ErrorDesc.CURLE_RECV_ERROR = "Failure when receiving data from the peer";
            ErrorDesc.CURLE_SSL_CERTPROBLEM = "Problem with the local SSL certificate";
            ErrorDesc.CURLE_SSL_CIPHER = "Couldn't use specified SSL cipher";

            ErrorDesc.CURLE_SSL_CACERT = "Peer certificate cannot be authenticated with given CA certificates";
            ErrorDesc.CURLE_SSL_CACERT_BADFILE = "Problem with the SSL CA cert (path? access rights?)";
            ErrorDesc.CURLE_BAD_CONTENT_ENCODING = "Unrecognized or bad HTTP Content or Transfer-Encoding";

            ErrorDesc.CURLE_LDAP_INVALID_URL = "Invalid LDAP URL";

            ErrorDesc.CURLE_FILESIZE_EXCEEDED = "Maximum file size exceeded";
            ErrorDesc.CURLE_USE_SSL_FAILED = "Requested SSL level failed";

            ErrorDesc.CURLE_SSL_SHUTDOWN_FAILED = "Failed to shut down the SSL connection";
            ErrorDesc.CURLE_SSL_CRL_BADFILE = "Failed to load CRL file (path? access rights?, format?)";

            ErrorDesc.CURLE_SSL_ISSUER_ERROR = "Issuer check against peer certificate failed";

            ErrorDesc.CURLE_SEND_FAIL_REWIND = "Send failed since rewinding of the data stream failed";
            ErrorDesc.CURLE_LOGIN_DENIED = "Login denied";
            ErrorDesc.CURLE_TFTP_NOTFOUND = "TFTP: File Not Found";
            ErrorDesc.CURLE_TFTP_PERM = "TFTP: Access Violation";
            ErrorDesc.CURLE_REMOTE_DISK_FULL = "Disk full or allocation exceeded";
            ErrorDesc.CURLE_TFTP_ILLEGAL = "TFTP: Illegal operation";
            ErrorDesc.CURLE_TFTP_UNKNOWNID = "TFTP: Unknown transfer ID";

            ErrorDesc.CURLE_REMOTE_FILE_EXISTS = "Remote file already exists";
            ErrorDesc.CURLE_TFTP_NOSUCHUSER = "TFTP: No such user";
            ErrorDesc.CURLE_CONV_FAILED = "Conversion failed";
            ErrorDesc.CURLE_CONV_REQD = "Caller must register CURLOPT_CONV_ callback options";
            ErrorDesc.CURLE_REMOTE_FILE_NOT_FOUND = "Remote file not found";

            ErrorDesc.CURLE_SSH = "Error in the SSH layer";
            ErrorDesc.CURLE_AGAIN = "Socket not ready for send/recv";
            ErrorDesc.CURLE_RTSP_CSEQ_ERROR = "RTSP CSeq mismatch or invalid CSeq";
            ErrorDesc.CURLE_RTSP_SESSION_ERROR = "RTSP session error";
            ErrorDesc.CURLE_FTP_BAD_FILE_LIST = "Unable to parse FTP file list";
            ErrorDesc.CURLE_CHUNK_FAILED = "Chunk callback failed";

            ErrorDesc.CURLE_NO_CONNECTION_AVAILABLE = "The max connection limit is reached";
            ErrorDesc.CURLE_SSL_PINNEDPUBKEYNOTMATCH = "SSL public key does not match pinned public key";
            ErrorDesc.CURLE_SSL_INVALIDCERTSTATUS = "SSL server certificate status verification FAILED";
            ErrorDesc.CURLE_HTTP2_STREAM = "Stream error in the HTTP/2 framing layer";

            // Empty strings for the placeholder slots and CURL_LAST, matching CnValues so that
            // both languages fill the same fields.
            ErrorDesc.CURLE_OBSOLETE20 = "";
            ErrorDesc.CURLE_OBSOLETE24 = "";
            ErrorDesc.CURLE_OBSOLETE29 = "";
            ErrorDesc.CURLE_OBSOLETE32 = "";
            ErrorDesc.CURLE_OBSOLETE40 = "";
            ErrorDesc.CURLE_OBSOLETE44 = "";
            ErrorDesc.CURLE_OBSOLETE46 = "";
            ErrorDesc.CURLE_OBSOLETE50 = "";
            ErrorDesc.CURLE_OBSOLETE57 = "";
            ErrorDesc.CURL_LAST = "";

            // Opening part of every generic fallback message built in English.
            ErrorDesc.CURLE_NONE = "Unknown error";

            ErrorDesc.CURLE_URL_EMPTY = "Url is empty";
            ErrorDesc.CURLE_INVALID_HTTP_TYPE = "Invalid http type";
            // English text for the one custom 100x code that is shown directly.
            ErrorDesc.CURLE_CONNECTION_FAIL = "Connection fail";

            // The MDM texts below, from registration success to the id mismatch, are all reachable
            // because isNeedDisableDesc lists every code from 2000 to 2010.
            ErrorDesc.CURLE_MDM_REGISTER_OK = "MDM register OK.";
            ErrorDesc.CURLE_MDM_REG_NEED_POLICY = "Request device manager permission.";
            ErrorDesc.CURLE_MDM_CHECK_LICENSE_FAIL = "Register mobile device to MDM server failed! There is no license available.";
            ErrorDesc.CURLE_MDM_REG_PULL_POLICY_FAIL = "Failed to pull global policy.";
            ErrorDesc.CURLE_MDM_REG_CHECK_DATA_ERROR = "Mdm configuration error. Please contact administrator.";
            ErrorDesc.CURLE_MDM_CFG_PARSE_CONFIG_FAIL = "Parse the configuration of mdm register fail. Please contact administrator.";
            ErrorDesc.CURLE_MDM_CFG_GET_MOBILEID_FAIL = "Failed to get device id. Please contact administrator.";
            ErrorDesc.CURLE_MDM_CFG_UQID_NULL = "UQID is empty. Please contact administrator.";
            ErrorDesc.CURLE_MDM_GET_CHECKIN_URL_FAIL = "Failed to get url for check in. Please contact administrator.";
            ErrorDesc.CURLE_MDM_GET_TOKEN_FAIL = "Failed to Get configuration. Please try again.";

            // Last English assignment; after this, every ErrorDesc field written by this method
            // holds an English text.
            ErrorDesc.CURLE_MDM_UQIQ_NOT_EQUALS = "Uqid is not equals.";
        }
    }
}
