package game10;

final public class Combat extends Actor2 {

    private SpriteSheet[] sprites;
    private Fighter target;
    private ObjectList projectiles;
    private ObjectList effects;
    private short[] offsets;

    private int screen_x, screen_y;
    
    private void drawShots(Painter painter) {

        for (int i = 0; i < projectiles.size(); i++) {
            Bullet bi;
            bi = (Bullet)projectiles.get(i);
            primarySheet.drawFrame(0, bi.x, bi.y, 0, 3, painter);
        }

        for (int i = 0; i < effects.size(); i++) {
            Particle v1;
            v1 = (Particle)effects.get(i);
            primarySheet.drawFrame(v1.frame, v1.x, v1.y, 0, 3, painter);
        }

    }

    private void drawMarkers(Painter painter) {
        for (int i = 0; i < effects.size(); i++) {
            Particle v1;
            v1 = (Particle)effects.get(i);
            // A variant 0 particle takes the secondary sheet only when kind is 0xF4. frame/3 holds
            // each image for three ticks.
            if(v1.variant ==0 && super.kind == 0xF4)
                secondarySheet.drawFrameAlt((v1.frame/3) % secondarySheet.frameCount, v1.x, v1.y, tint, 33, painter);
            else
                primarySheet.drawFrameAlt((v1.frame/3) % primarySheet.frameCount, v1.x, v1.y, tint, 33, painter);
        }        
    }
    
    // Both banner sprites open up from their centre: a third, then half, then the full width.
    private void drawBanner(Painter painter) {
        // Nothing is drawn up to phase 20, or while the image is not yet available.
        if(!(phase > 20 && primarySheet.getImage() != null)) 
            return;
        int y=0;
        int x2=0;
        int length2=0;
        int dc = 1;

        if(phase < 24){
            dc = 3;
            length2 = primarySheet.width/3;
        } else if(phase < 27){
            dc = 2;
            length2 = primarySheet.width/2;
        } else {
            length2 = primarySheet.width;
        }
        // Centres the visible slice in the sheet. With a width of 90 at phase 22, length2 is 30
        // and x2 is 45 - 15 = 30, so columns 30 to 59 are drawn.
        x2 = primarySheet.width/2 - length2/2;
        painter.drawRegion(primarySheet.getImage(), x2, y, length2,
                primarySheet.height, 
                0, Screen.camera.offsetX + super.x, Screen.camera.offsetY + super.y, 3);
        // The second banner reuses dc from the first block, so both banners widen in step even
        // when their widths differ.
        if(phase < 24) {
            length2 = secondarySheet.width/dc;
        } else if(phase < 27) {
            length2 = secondarySheet.width/dc;
        } else {
            length2 = secondarySheet.width;
        }
        x2 = secondarySheet.width/2 - length2/2;
        painter.drawRegion(secondarySheet.getImage(), x2, y, length2,
                secondarySheet.height, 
                0, Screen.camera.offsetX + screen_x, Screen.camera.offsetY + screen_y, 3);
    }    

    private void drawHeader(Painter painter) {
        if(phase <= limit)
            primarySheet.drawFrame(0, super.x, super.y, 0, 3, painter);
        for(int i = 0; i < projectiles.size(); i++){
            Particle v1;
            v1 =(Particle) projectiles.get(i);
            primarySheet.drawFrame(v1.frame, v1.x, v1.y, 0, 3, painter);
        }

    }

    private void drawEffects(Painter painter) {

            if(mode == 0){

                // spacing<<2 equals spacing*4 and spacing<<3 equals spacing*8, so the four sprites
                // step out at 4, 4, 8 and 12 times spacing.
                primarySheet.drawFrameAlt(4, super.x-(spacing<<2), super.y+14-4-8, tint, 33, painter);
                primarySheet.drawFrameAlt(4, super.x+(spacing<<2), super.y+14-2-8, tint, 33, painter);

                primarySheet.drawFrameAlt(5, super.x+(spacing<<3), super.y+14-8, tint, 33, painter);
                primarySheet.drawFrameAlt(5, super.x+spacing*12, super.y+14+2-8, tint, 33, painter);

            } else if(mode == 1){
                
                primarySheet.drawFrameAlt(2, super.x-spacing*5, super.y-6-24, tint, 33, painter);
                primarySheet.drawFrameAlt(2, super.x+spacing*5, super.y-3-16, tint, 33, painter);

                primarySheet.drawFrameAlt(3, super.x+spacing*15, super.y+2-10, tint, 33, painter);
                primarySheet.drawFrameAlt(3, super.x+spacing*25, super.y+13-10, tint, 33, painter);

            } else if(mode == 2){
                primarySheet.drawFrameAlt(0, super.x-spacing*5, super.y-6-24, tint, 33, painter);
                primarySheet.drawFrameAlt(0, super.x+spacing*5, super.y-3-6-10, tint, 33, painter);

                primarySheet.drawFrameAlt(0, super.x+spacing*15, super.y+2-10, tint, 33, painter);
                primarySheet.drawFrameAlt(0, super.x+spacing*25, super.y+13-10, tint, 33, painter);
            }

            // Each frame is held for two phases: phases 10 and 11 show frame 2, and phases 12 and
            // 13 show frame 3.
            if(phase >= 10 && phase < 14 && !checkTargetsInactive(1))
                secondarySheet.drawFrameAlt(2+(phase-10)/2, gameState.anchorX+spacing*20, gameState.anchorY-50, tint, 3, painter);
    }    

    private void drawBackLayer(Painter painter) {
        // Walking the list from the end paints earlier entries last, so they sit on top.
        for(int i = projectiles.size()-1; i >=0; i--){
            Particle v1;
            v1 =(Particle) projectiles.get(i);
            primarySheet.drawFrame(v1.variant, v1.x, v1.y, tint, 33, painter);
        }
    }

    private void drawCounters(Painter painter) {
        int c = 0;
        // c stays 0 unless the targets are still active and the status is 2.
        if(!checkTargetsInactive(1)){
            if(gameState.status == 2)
                c = 2;
        }
        // The secondary sheet is shown only for phases 0 to 5, at one frame per two phases.
        if(phase < 6) secondarySheet.drawFrameAlt((phase/2) % secondarySheet.frameCount, super.x-10*spacing, super.y, c, 3, painter);
        for(int i = projectiles.size()-1; i >=0; i--){
            Bullet bi;
            bi =(Bullet) projectiles.get(i);
            // age/2 holds each frame for two ticks. The modulo keeps the index inside the sheet
            // for any age, so an age of 9 with 4 frames gives frame 0.
            primarySheet.drawFrame((bi.age/2) % primarySheet.frameCount, bi.x, bi.y, tint, 3, painter);
        }
    }

    private void drawFrames(Painter painter) {

        for(int i = 0; i < projectiles.size(); i++){
            Particle v1;
            v1 =(Particle) projectiles.get(i);
            // Cycles through frames 2, 3 and 4 only.
            primarySheet.drawFrame(2+v1.frame % 3, v1.x, v1.y, tint, 33, painter);
        }
    }

    private void drawHits(Painter painter) {
        for(int i = 0; i < effects.size(); i++){
            Particle v1;
            v1 =(Particle) effects.get(i);
            // Stored coordinates are divided by ten before drawing, and integer division
            // truncates, so 125 draws at 12.
            secondarySheet.drawFrame(v1.frame % secondarySheet.frameCount, v1.x/10, v1.y/10, 0, 33, painter);
        }

        if(phase <= 2)
            primarySheet.drawFrame(phase, super.x, super.y, 0, 33, painter);
        // Plays the opening frames in reverse: phases 10, 11 and 12 show frames 2, 1 and 0.
        if(phase >= 10 && phase <= 12)
            primarySheet.drawFrame(12 - phase, super.x, super.y, 0, 33, painter);
    }

    private void drawMessage(Painter painter) {
        if(phase > 2 && phase < 5)
            primarySheet.drawFrame(phase - 13, gameState.anchorX, gameState.anchorY-10, tint, 33, painter);
        else if(phase > 12 && phase < 15)
            primarySheet.drawFrame(phase - 23, gameState.anchorX, gameState.anchorY-10, tint, 33, painter);
        else if(phase > 18 && phase < 21){
            primarySheet.drawFrame(phase - 29, gameState.anchorX, gameState.anchorY-10, tint, 33, painter);
        }
    }

}
