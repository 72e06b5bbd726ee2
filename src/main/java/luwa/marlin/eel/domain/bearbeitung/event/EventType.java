/*
 * Maps the key of an incoming editing event to the handler that applies it. A caller finds the
 * constant with fromKey using the key string from the request, then calls event() to get a handler
 * and passes it the JSON payload. No state is shared between handlers, because each lookup builds
 * a new instance.
 */
package luwa.marlin.eel.domain.bearbeitung.event;

import java.util.NoSuchElementException;

import luwa.marlin.eel.domain.bearbeitung.abflussmessung.AbflussmessungBewertenEvent;
import luwa.marlin.eel.domain.bearbeitung.abflussmessung.AbflussmessungKopierenEvent;
import luwa.marlin.eel.domain.bearbeitung.abflussmessung.AbflussmessungLuf6schenEvent;
import luwa.marlin.eel.domain.bearbeitung.abflussmessung.AbflussmessungSpeichernEvent;
import luwa.marlin.eel.domain.bearbeitung.abflussmessung.AbflussmessungVerschiebenEvent;
import luwa.marlin.eel.domain.bearbeitung.messgerue4te.Messgerue4tSpeichernEvent;
import luwa.marlin.eel.domain.bearbeitung.messstelle.LokaleDatenbankLuf6schenEvent;
import luwa.marlin.eel.domain.bearbeitung.messstelle.LokaleDatenbankSpeichernEvent;
import luwa.marlin.eel.domain.bearbeitung.messstelle.MessquerschnitteSpeichernEvent;
import luwa.marlin.eel.domain.bearbeitung.messstelle.NichtPegelMessstelleLuf6schenEvent;
import luwa.marlin.eel.domain.bearbeitung.messstelle.NichtPegelMessstelleSpeichernEvent;
import luwa.marlin.eel.domain.bearbeitung.messstelle.TrockenprofilVerschiebenEvent;

/**
 * Each constant overrides event() to name its handler class, so adding an event type means adding
 * a constant with its key and handler here.
 */
public enum EventType {

    /**
     * Every key string here equals its constant's name, but lookup compares key() only, so a
     * renamed constant keeps its wire key as long as the string argument stays.
     */
    save_measurement("save_measurement") {
        @Override
        public Event event() {
            return new AbflussmessungSpeichernEvent();
        }
    },

    copy_measurement("copy_measurement") {
        @Override
        public Event event() {
            return new AbflussmessungKopierenEvent();
        }
    },

    check_measurement("check_measurement") {
        @Override
        public Event event() {
            return new AbflussmessungBewertenEvent();
        }
    },

    offset_measurement("offset_measurement") {
        @Override
        public Event event() {
            return new AbflussmessungVerschiebenEvent();
        }
    },

    offset_trockenprofil("offset_trockenprofil") {
        @Override
        public Event event() {
            return new TrockenprofilVerschiebenEvent();
        }
    },

    delete_measurement("delete_measurement") {
        @Override
        public Event event() {
            return new AbflussmessungLuf6schenEvent();
        }
    },
    save_device("save_device") {
        @Override
        public Event event() {
            return new Messgerue4tSpeichernEvent();
        }
    },
    save_local_station("save_local_station") {
        @Override
        public Event event() {
            return new NichtPegelMessstelleSpeichernEvent();
        }
    },
    delete_local_station("delete_local_station") {
        @Override
        public Event event() {
            return new NichtPegelMessstelleLuf6schenEvent();
        }
    },
    save_station_namespace("save_station_namespace") {
        @Override
        public Event event() {
            return new LokaleDatenbankSpeichernEvent();
        }
    },
    delete_station_namespace("delete_station_namespace") {
        @Override
        public Event event() {
            return new LokaleDatenbankLuf6schenEvent();
        }
    },
    save_measurement_places("save_measurement_places") {
        @Override
        public Event event() {
            return new MessquerschnitteSpeichernEvent();
        }
    };

    /**
     * Key compared by fromKey; it is set once per constant and never changed.
     */
    private final String typeKey;

    EventType(String typeKey) {
        this.typeKey = typeKey;
    }

    public String key() {
        return this.typeKey;
    }

    /**
     * Returns a new handler object on each call, so a handler need not be reusable across events.
     */
    public abstract Event event();

    /**
     * Linear scan over all constants with exact, case-sensitive equals, so "Save_measurement" is
     * rejected. A null key never matches because equals(null) is false. Any unmatched key ends in
     * NoSuchElementException, never a null return.
     */
    public static EventType fromKey(String key) {
        for (EventType it : EventType.values()) {
            if (it.key().equals(key)) {
                return it;
            }
        }
        throw new NoSuchElementException("Event vom Typ '" + key + "' wird nicht unterstützt");
    }
}
