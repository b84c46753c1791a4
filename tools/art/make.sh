#!/bin/sh
# Regenerates the menu and play placeholder art: sheets into res/, load1/load2 pngs into add/.
cd "$(dirname "$0")/../.." && A=src/main/assets/jungle/temple
for s in UI_Cover UI_Shop UI_Logo UI_Loading Skills UIlibao UI_Game Balls Bomb treasures Blaster; do java tools/SheetMaker.java tools/art/$s.txt $A/res; done
for s in load1 load2; do java tools/SheetMaker.java tools/art/$s.txt $A/add && rm $A/add/$s.bin; done
