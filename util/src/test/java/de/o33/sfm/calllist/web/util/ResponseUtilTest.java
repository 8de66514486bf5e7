/*
 * Checks ResponseUtil.wrapOrNotFound on a two-element list and on an empty list.
 */
package de.o33.sfm.calllist.web.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class ResponseUtilTest {

    @Test
    void wrapsNonEmptyCollectionAndAnswersNotFoundForEmptyOne() {
        final HttpHeaders headers = new HttpHeaders();
        headers.add("X-Total-Count", "2");
        final List<String> body = List.of("a", "b");

        final ResponseEntity<List<String>> found = ResponseUtil.wrapOrNotFound(body, headers);
        assertEquals(HttpStatus.OK, found.getStatusCode());
        assertEquals(body, found.getBody());
        assertEquals("2", found.getHeaders().getFirst("X-Total-Count"));
        // The overload without headers is checked only for returning the same body.
        assertEquals(body, ResponseUtil.wrapOrNotFound(body).getBody());

        // An empty collection counts as not found: status 404, no body, and the headers passed in
        // are dropped rather than copied.
        final ResponseEntity<List<String>> notFound = ResponseUtil.wrapOrNotFound(List.of(), headers);
        assertEquals(HttpStatus.NOT_FOUND, notFound.getStatusCode());
        assertNull(notFound.getBody());
        assertTrue(notFound.getHeaders().isEmpty());
    }
}
