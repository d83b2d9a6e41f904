/*
 * Builds a lookup from message Class to MessageHandler out of a set of Binding pairs, each holding
 * one type and the handler for it.
 */
package app.registry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import messaging.MessageHandler;

@SuppressWarnings("unchecked")
public class HandlerRegistry {

    private final Map handlers;


    public static class Binding {

        private final Class type;
        private final MessageHandler handler;

        public Binding(Class type, MessageHandler handler) {
            this.type = type;
            this.handler = handler;
        }

        final Class getType() {
            return type;
        }

        final MessageHandler getHandler() {
            return handler;
        }
    }

    public HandlerRegistry(Set handlers) {
        this.handlers = new HashMap();
        for (Iterator iter = handlers.iterator(); iter.hasNext(); ) {
            Binding h = (Binding) iter.next();
            // Keys are the Class objects, so if two bindings share a type, the later one in the
            // set's iteration order replaces the earlier.
            this.handlers.put(h.getType(), h.getHandler());
        }
    }

}
