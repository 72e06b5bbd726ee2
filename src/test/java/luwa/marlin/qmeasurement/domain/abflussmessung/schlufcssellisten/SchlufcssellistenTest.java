package luwa.marlin.qmeasurement.domain.abflussmessung.schlufcssellisten;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class SchlufcssellistenTest {

  @Test
  void fromIdLiefertDieKonstanteMitDieserId() {
    assertSame(Prufcfstatus.geprüft, Prufcfstatus.fromId(Prufcfstatus.geprüft.id(), "geprüft"));
    assertSame(Qualitue4t.bewertungNochNichtVergeben,
        Qualitue4t.fromId(Qualitue4t.bewertungNochNichtVergeben.id(), "x"));
    assertEquals("neu", Prufcfstatus.fromId(99, "neu").nameOrEmpty());
  }

  @Test
  void messrichtungAusDerDatenbankNullIstÜberSohle() {
    assertSame(Messrichtung.überSohle, Messrichtung.fromDb(0));
    assertSame(Messrichtung.unterWasserspiegel, Messrichtung.fromDb(Messrichtung.unterWasserspiegel.dbValue()));
  }
}
