/*
 * Enumerates the device kinds and holds, for each kind, how to save one from JSON, which
 * measurements refer to it, how to read its number, and how to export all devices of that kind as
 * CSV. The kind is picked by fromKey from the key string in the request. On save, that kind's
 * deserializer turns the JSON object into the domain object, which goes to the matching repository
 * method. Five kinds do this in one step, but Messflügel first stores its Eichgleichung and links
 * the new id, and CSV export loads every device of the kind, sorts it by device number and writes
 * it through a search-term wrapper.
 */
package luwa.marlin.eel.domain.bearbeitung.messgerue4te;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.OutputStream;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import luwa.marlin.eel.plugin.csv.FilteringCSVSerializer;
import luwa.marlin.eel.plugin.csv.messgerue4te.CSVBediengerue4tSerializer;
import luwa.marlin.eel.plugin.csv.messgerue4te.CSVFlufcgelkuf6rperSerializer;
import luwa.marlin.eel.plugin.csv.messgerue4te.CSVMessflufcgelSerializer;
import luwa.marlin.eel.plugin.csv.messgerue4te.CSVSchaufelSerializer;
import luwa.marlin.eel.plugin.csv.messgerue4te.CSVSondeSerializer;
import luwa.marlin.eel.plugin.csv.messgerue4te.CSVZue4hlgerue4tSerializer;
import luwa.marlin.eel.plugin.json.deserializer.messgerue4te.Bediengerue4tDeserializer;
import luwa.marlin.eel.plugin.json.deserializer.messgerue4te.EichgleichungDeserializer;
import luwa.marlin.eel.plugin.json.deserializer.messgerue4te.Flufcgelkuf6rperDeserializer;
import luwa.marlin.eel.plugin.json.deserializer.messgerue4te.MessflufcgelDeserializer;
import luwa.marlin.eel.plugin.json.deserializer.messgerue4te.SchaufelDeserializer;
import luwa.marlin.eel.plugin.json.deserializer.messgerue4te.SondeDeserializer;
import luwa.marlin.eel.plugin.json.deserializer.messgerue4te.Zue4hlgerue4tDeserializer;
import luwa.marlin.qmeasurement.domain.abflussmessung.Abflussmessung;
import luwa.marlin.qmeasurement.domain.messgerue4te.Bediengerue4t;
import luwa.marlin.qmeasurement.domain.messgerue4te.Eichgleichung;
import luwa.marlin.qmeasurement.domain.messgerue4te.Flufcgelkuf6rper;
import luwa.marlin.qmeasurement.domain.messgerue4te.Messflufcgel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Schaufel;
import luwa.marlin.qmeasurement.domain.messgerue4te.Sonde;
import luwa.marlin.qmeasurement.domain.messgerue4te.Zue4hlgerue4t;
import luwa.marlin.qmeasurement.domain.repository.AbflussmessungsRepository;
import luwa.marlin.qmeasurement.domain.repository.Messgerue4teRepository;

/**
 * Every constant implements each abstract method; key() is the request-side name and bezeichnung()
 * a label text.
 */
public enum Messgerue4teArt {

    /**
     * Messflügel is the only kind whose save calls two repository methods and whose number comes
     * from another object, its Eichgleichung.
     */
    messflügel {
        @Override
        public String key() {
            return "measurementDevice";
        }

        @Override
        public long speichereMessgerät(ObjectNode deviceNode, Messgerue4tSpeichernRepository repository) throws Exception {
            // Eichgleichung zum Flügel speichern
            ObjectNode eichgleichungsNode = (ObjectNode) deviceNode.get("calibrationEquation");
            Eichgleichung eichgleichung = new EichgleichungDeserializer().deserialize(eichgleichungsNode);
            // Saving the equation first yields the id the Messflügel must reference; if this
            // throws, no Messflügel is stored.
            long eichgleichungsId = repository.speichereEichgleichung(eichgleichung);

            // Messflügel speichern
            Messflufcgel messflügel = new MessflufcgelDeserializer().deserialize(deviceNode);
            Messflufcgel messflügelMitEichgleichungsId = messflügel.mitEichgleichungsId(eichgleichungsId);
            // Returns the Messflügel's id, not the equation's.
            return repository.speichereMessflügel(messflügelMitEichgleichungsId);
        }

        @Override
        public List<Abflussmessung> abflussmessungenFürMessgerät(AbflussmessungsRepository abflussmessungsRepository,
                                                                 long messgerätId) throws Exception {
            // The given id is the Messflügel's own id; each kind calls a different repository
            // query.
            return abflussmessungsRepository.abflussmessungenFürMessflügel(messgerätId);
        }

        @Override
        public Optional<String> messgerätNummer(Messgerue4teRepository messgeräteRepository, long messgerätId) throws Exception {
            // The Messflügel's number is its Eichgleichung's eichnummer, empty whenever the
            // repository returns no equation for the id.
            return messgeräteRepository.eichgleichungFürMessflügel(messgerätId)
                    .map(Eichgleichung::eichnummer);
        }

        @Override
        public void csvExport(OutputStream out,
                              Messgerue4teRepository messgeräteRepository,
                              String suchbegriff) throws Exception {
            // suchbegriff is used only by the serializer wrapper below, so every device of the
            // kind and all related lists are loaded.
            List<Messflufcgel> messflügel = messgeräteRepository.messflügel();
            List<Flufcgelkuf6rper> flügelkörper = messgeräteRepository.flügelkörper();
            List<Schaufel> schaufeln = messgeräteRepository.schaufeln();
            List<Eichgleichung> eichgleichungen = messgeräteRepository.eichgleichungen();

            // Eichgleichungen nach ihrer Id abbilden
            Map<Optional<Long>, Eichgleichung> eichgleichungFürId = eichgleichungen.stream()
                    .collect(Collectors.toMap(Eichgleichung::id, Function.identity()));

            // Messflügel nach Messgerätenummer sortieren; ohne passende Eichgleichung zählt eine leere Nummer
            messflügel.sort(
                    Comparator.comparing(it -> Optional.ofNullable(eichgleichungFürId.get(Optional.of(it.eichgleichungsId())))
                            .map(Eichgleichung::eichnummer).orElse(""))
            );

            // The Messflügel serializer also receives the Flügelkörper, Schaufel and Eichgleichung
            // lists loaded above, while the wrapper gets suchbegriff and the sorted list.
            new FilteringCSVSerializer<>(
                    new CSVMessflufcgelSerializer(flügelkörper, schaufeln, eichgleichungen),
                    suchbegriff
            ).write(out, messflügel);
        }

        @Override
        public String bezeichnung() {
            return "Messflügel";
        }
    },
    /**
     * Flügelkörper, and likewise Schaufel, Zählgerät, Bediengerät and Sonde below, save in one
     * step: deserialize the node and store it.
     */
    flügelkörper {
        @Override
        public String key() {
            return "deviceBody";
        }

        @Override
        public long speichereMessgerät(ObjectNode deviceNode, Messgerue4tSpeichernRepository repository) throws Exception {
            Flufcgelkuf6rper flügelkörper = new Flufcgelkuf6rperDeserializer().deserialize(deviceNode);
            // Returns the repository's id; unlike Messflügel, no related object is stored first.
            return repository.speichereFlügelkörper(flügelkörper);
        }

        @Override
        public List<Abflussmessung> abflussmessungenFürMessgerät(AbflussmessungsRepository abflussmessungsRepository,
                                                                 long messgerätId) throws Exception {
            return abflussmessungsRepository.abflussmessungenFürFlügelkörper(messgerätId);
        }

        @Override
        public Optional<String> messgerätNummer(Messgerue4teRepository messgeräteRepository, long messgerätId) throws Exception {
            return messgeräteRepository.flügelkörper(messgerätId)
                    .map(Flufcgelkuf6rper::flügelkörperNummer);
        }

        @Override
        public void csvExport(OutputStream out,
                              Messgerue4teRepository messgeräteRepository,
                              String suchbegriff) throws Exception {
            // Sorted in place, so the repository must hand out a modifiable list; the same holds
            // for the other kinds' exports.
            List<Flufcgelkuf6rper> flügelkörper = messgeräteRepository.flügelkörper();
            // Flügelkörper nach Messgerätenummer sortieren
            flügelkörper.sort(Comparator.comparing(Flufcgelkuf6rper::flügelkörperNummer));
            new FilteringCSVSerializer<>(new CSVFlufcgelkuf6rperSerializer(), suchbegriff)
                    .write(out, flügelkörper);
        }

        @Override
        public String bezeichnung() {
            return "Flügelkörper";
        }
    },
    schaufel {
        @Override
        public String key() {
            // The key "propeller" differs from the constant name, so lookups must go through
            // key(), not name().
            return "propeller";
        }

        @Override
        public long speichereMessgerät(ObjectNode deviceNode, Messgerue4tSpeichernRepository repository) throws Exception {
            Schaufel schaufel = new SchaufelDeserializer().deserialize(deviceNode);
            return repository.speichereSchaufel(schaufel);
        }

        @Override
        public List<Abflussmessung> abflussmessungenFürMessgerät(AbflussmessungsRepository abflussmessungsRepository,
                                                                 long messgerätId) throws Exception {
            return abflussmessungsRepository.abflussmessungenFürSchaufel(messgerätId);
        }

        @Override
        public Optional<String> messgerätNummer(Messgerue4teRepository messgeräteRepository, long messgerätId) throws Exception {
            return messgeräteRepository.schaufel(messgerätId)
                    .map(Schaufel::schaufelNummer);
        }

        @Override
        public void csvExport(OutputStream out,
                              Messgerue4teRepository messgeräteRepository,
                              String suchbegriff) throws Exception {
            List<Schaufel> schaufeln = messgeräteRepository.schaufeln();
            // Schaufeln nach Messgerätenummer sortieren
            schaufeln.sort(Comparator.comparing(Schaufel::schaufelNummer));
            new FilteringCSVSerializer<>(new CSVSchaufelSerializer(), suchbegriff)
                    .write(out, schaufeln);
        }

        @Override
        public String bezeichnung() {
            return "Schaufel";
        }
    },
    zählgerät {
        @Override
        public String key() {
            return "countingDevice";
        }

        @Override
        public long speichereMessgerät(ObjectNode deviceNode, Messgerue4tSpeichernRepository repository) throws Exception {
            Zue4hlgerue4t zählgerät = new Zue4hlgerue4tDeserializer().deserialize(deviceNode);
            return repository.speichereZählgerät(zählgerät);
        }

        @Override
        public List<Abflussmessung> abflussmessungenFürMessgerät(AbflussmessungsRepository abflussmessungsRepository,
                                                                 long messgerätId) throws Exception {
            return abflussmessungsRepository.abflussmessungenFürZählgerät(messgerätId);
        }

        @Override
        public Optional<String> messgerätNummer(Messgerue4teRepository messgeräteRepository, long messgerätId) throws Exception {
            return messgeräteRepository.zählgerät(messgerätId)
                    .map(Zue4hlgerue4t::zählgerätNummer);
        }

        @Override
        public void csvExport(OutputStream out,
                              Messgerue4teRepository messgeräteRepository,
                              String suchbegriff) throws Exception {
            List<Zue4hlgerue4t> zählgeräte = messgeräteRepository.zählgeräte();
            // Zählgeräte nach Messgerätenummer sortieren
            zählgeräte.sort(Comparator.comparing(Zue4hlgerue4t::zählgerätNummer));
            new FilteringCSVSerializer<>(new CSVZue4hlgerue4tSerializer(), suchbegriff)
                    .write(out, zählgeräte);
        }

        @Override
        public String bezeichnung() {
            return "Zählgerät";
        }
    },
    bediengerät {
        @Override
        public String key() {
            // Spelled "bediengeraet" in ASCII while the other keys are English words; requests
            // must send exactly this string.
            return "bediengeraet";
        }

        @Override
        public long speichereMessgerät(ObjectNode deviceNode, Messgerue4tSpeichernRepository repository) throws Exception {
            Bediengerue4t bediengerät = new Bediengerue4tDeserializer().deserialize(deviceNode);
            return repository.speichereBediengerät(bediengerät);
        }

        @Override
        public List<Abflussmessung> abflussmessungenFürMessgerät(AbflussmessungsRepository abflussmessungsRepository,
                                                                 long messgerätId) throws Exception {
            return abflussmessungsRepository.abflussmessungenFürBediengerät(messgerätId);
        }

        @Override
        public Optional<String> messgerätNummer(Messgerue4teRepository messgeräteRepository, long messgerätId) throws Exception {
            return messgeräteRepository.bediengerät(messgerätId)
                    .map(Bediengerue4t::gerätenummer);
        }

        @Override
        public void csvExport(OutputStream out,
                              Messgerue4teRepository messgeräteRepository,
                              String suchbegriff) throws Exception {
            List<Bediengerue4t> bediengeräte = messgeräteRepository.bediengeräte();
            // Bediengeräte nach Gerätenummer sortieren
            bediengeräte.sort(Comparator.comparing(Bediengerue4t::gerätenummer));
            new FilteringCSVSerializer<>(new CSVBediengerue4tSerializer(), suchbegriff)
                    .write(out, bediengeräte);
        }

        @Override
        public String bezeichnung() {
            return "Bediengerät";
        }
    },
    sonde {
        @Override
        public String key() {
            return "sensor";
        }

        @Override
        public long speichereMessgerät(ObjectNode deviceNode, Messgerue4tSpeichernRepository repository) throws Exception {
            Sonde sonde = new SondeDeserializer().deserialize(deviceNode);
            return repository.speichereSonde(sonde);
        }

        @Override
        public List<Abflussmessung> abflussmessungenFürMessgerät(AbflussmessungsRepository abflussmessungsRepository,
                                                                 long messgerätId) throws Exception {
            return abflussmessungsRepository.abflussmessungenFürSonde(messgerätId);
        }

        @Override
        public Optional<String> messgerätNummer(Messgerue4teRepository messgeräteRepository, long messgerätId) throws Exception {
            return messgeräteRepository.sonde(messgerätId)
                    .map(Sonde::sondenNummer);
        }

        @Override
        public void csvExport(OutputStream out,
                              Messgerue4teRepository messgeräteRepository,
                              String suchbegriff) throws Exception {
            List<Sonde> sonden = messgeräteRepository.sonden();
            // Sonden nach Messgerätenummer sortieren
            sonden.sort(Comparator.comparing(Sonde::sondenNummer));
            new FilteringCSVSerializer<>(new CSVSondeSerializer(), suchbegriff)
                    .write(out, sonden);
        }

        @Override
        public String bezeichnung() {
            return "Sonde";
        }
    };

    /**
     * Stores one device of this kind from its JSON object and returns the id given back by the
     * repository's save method.
     */
    public abstract long speichereMessgerät(ObjectNode deviceNode, Messgerue4tSpeichernRepository repository) throws Exception;

    /**
     * Finds measurements that refer to the device with the given id, through the repository query
     * that fits the kind.
     */
    public abstract List<Abflussmessung> abflussmessungenFürMessgerät(AbflussmessungsRepository
                                                                              abflussmessungsRepository, long messgerätId) throws Exception;

    /**
     * Device number for display or lookup, empty when the lookup finds nothing; Messflügel reads
     * it through its Eichgleichung, and the other kinds read it from the device itself.
     */
    public abstract Optional<String> messgerätNummer(Messgerue4teRepository messgeräteRepository,
                                                     long messgerätId) throws Exception;

    /**
     * Writes all devices of this kind as CSV to out, sorted by device number, with suchbegriff
     * handed to the filtering serializer; out is not closed here.
     */
    public abstract void csvExport(OutputStream out,
                                   Messgerue4teRepository messgeräteRepository,
                                   String suchbegriff) throws Exception;

    /**
     * Label text for the kind.
     */
    public abstract String bezeichnung();

    /**
     * String matched by fromKey; keys differ from constant names, for example "measurementDevice"
     * for messflügel.
     */
    public abstract String key();

    /**
     * Linear, case-sensitive scan over all kinds; a null or unknown key ends in
     * NoSuchElementException, never a null return.
     */
    public static Messgerue4teArt fromKey(String key) {
        for (Messgerue4teArt it : Messgerue4teArt.values()) {
            if (it.key().equals(key)) {
                return it;
            }
        }
        throw new NoSuchElementException("Messgeräte-Art '" + key + "' wird nicht unterstützt");
    }

}
