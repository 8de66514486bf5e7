/*
 * Maps a collection to an HTTP response: empty gives 404 Not Found, otherwise 200 OK carrying the
 * collection and any given headers.
 */
package de.o33.sfm.calllist.web.util;

import java.util.Collection;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public interface ResponseUtil {

    public static <C extends Collection<X>, X> ResponseEntity<C> wrapOrNotFound(C maybeResponse) {
        return wrapOrNotFound(maybeResponse, null);
    }

    public static <C extends Collection<X>, X> ResponseEntity<C> wrapOrNotFound(C maybeResponse, HttpHeaders header) {
        // A null collection throws here, and headers reach only the 200 response.
        return maybeResponse.isEmpty()
               ? new ResponseEntity<>(HttpStatus.NOT_FOUND)
               : ResponseEntity.ok().headers(header).body(maybeResponse);
    }
}
