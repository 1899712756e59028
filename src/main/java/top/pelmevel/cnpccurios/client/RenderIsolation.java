/*
 * Wraps one renderer call so that a failure or state change inside it does not reach later
 * rendering. The callback gets a fresh PoseStack holding a copy of the caller's top matrices. The
 * model's flags, its part poses and the shader colour are snapshotted first and restored in a
 * finally block. Failures are logged at most once per interval per NPC, using a weak map of last
 * log times.
 */
package top.pelmevel.cnpccurios.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.world.entity.LivingEntity;

import top.pelmevel.cnpccurios.CNPCcurios;

public final class RenderIsolation {
    /**
     * Sixty seconds, expressed in nanoseconds so it can be compared with System.nanoTime
     * differences.
     */
    private static final long ERROR_LOG_INTERVAL_NANOS = 60_000_000_000L;
    /**
     * Weak keys let the entry for an entity be dropped once that entity is no longer otherwise
     * referenced.
     */
    private static final Map<LivingEntity, Long> LAST_ERROR = new WeakHashMap<>();

    private RenderIsolation() {
    }

    /**
     * Only the top entry's pose and normal matrices are copied. Pushes and pops by the callback
     * therefore cannot unbalance the caller's stack.
     */
    public static PoseStack copyPose(PoseStack source) {
        PoseStack copy = new PoseStack();
        copy.last().pose().set(source.last().pose());
        copy.last().normal().set(source.last().normal());
        return copy;
    }

    public static void run(LivingEntity npc, String source, EntityModel<?> model,
                           PoseStack pose, Consumer<PoseStack> render) {
        // The snapshot must be taken before the callback runs so that restore returns the model to
        // its state from before this renderer.
        ModelState state = new ModelState(model);
        // Cloned so the saved colour is a separate array from the one the getter returns.
        float[] color = RenderSystem.getShaderColor().clone();
        try {
            render.accept(copyPose(pose));
        } catch (RuntimeException | LinkageError error) {
            // Log each NPC's render failure at most once per interval.
            long now = System.nanoTime();
            Long previous = LAST_ERROR.get(npc);
            // The timestamp is updated only when a message is logged. For example, failures at 0 s
            // and 30 s log once, and a failure at 61 s logs again.
            if (previous == null || now - previous > ERROR_LOG_INTERVAL_NANOS) {
                LAST_ERROR.put(npc, now);
                CNPCcurios.LOGGER.error("已跳过 NPC {} 的异常饰品渲染器 {}；其他饰品继续渲染",
                        npc.getUUID(), source, error);
            }
        } finally {
            // Runs whether or not the callback threw, including for errors that are not caught, so
            // the next renderer always starts from the snapshotted state.
            state.restore();
            RenderSystem.setShaderColor(color[0], color[1], color[2], color[3]);
        }
    }

    /**
     * A snapshot of the mutable model state that a renderer may change: the shared flags, the
     * humanoid crouch and arm poses, and every part under the humanoid limbs.
     */
    public static final class ModelState {
        private final EntityModel<?> model;
        private final boolean young, riding, crouching;
        private final float attackTime;
        private final HumanoidModel.ArmPose leftArmPose, rightArmPose;
        /**
         * Keyed by reference; putIfAbsent in capture keeps the first snapshot of a part that is
         * reached from more than one root.
         */
        private final Map<ModelPart, PartState> parts = new IdentityHashMap<>();

        public ModelState(EntityModel<?> model) {
            this.model = model;
            this.young = model.young;
            this.riding = model.riding;
            this.attackTime = model.attackTime;
            // Non-humanoid models save only young, riding and attackTime; the arm poses stay null,
            // and restore writes them back only for humanoid models.
            if (model instanceof HumanoidModel<?> body) {
                this.crouching = body.crouching;
                this.leftArmPose = body.leftArmPose;
                this.rightArmPose = body.rightArmPose;
                capture(body.head); capture(body.hat); capture(body.body);
                capture(body.leftArm); capture(body.rightArm);
                capture(body.leftLeg); capture(body.rightLeg);
                if (body instanceof PlayerModel<?> player) {
                    capture(player.jacket); capture(player.leftSleeve);
                    capture(player.rightSleeve); capture(player.leftPants);
                    capture(player.rightPants);
                }
            } else {
                this.crouching = false;
                this.leftArmPose = null;
                this.rightArmPose = null;
            }
        }

        /**
         * getAllParts yields the root together with its descendants, so whole subtrees are
         * captured.
         */
        private void capture(ModelPart root) {
            root.getAllParts().forEach(part -> parts.putIfAbsent(
                    part, new PartState(part)));
        }

        public void restore() {
            model.young = young;
            model.riding = riding;
            model.attackTime = attackTime;
            if (model instanceof HumanoidModel<?> body) {
                body.crouching = crouching;
                body.leftArmPose = leftArmPose;
                body.rightArmPose = rightArmPose;
            }
            parts.forEach((part, state) -> state.restore(part));
        }

        /**
         * Pose, per-axis scale, visibility and skipDraw of one part, which are the values restore
         * writes back.
         */
        private record PartState(PartPose pose, float sx, float sy, float sz,
                                 boolean visible, boolean skipDraw) {
            PartState(ModelPart part) {
                this(part.storePose(), part.xScale, part.yScale, part.zScale,
                        part.visible, part.skipDraw);
            }

            void restore(ModelPart part) {
                part.loadPose(pose);
                part.xScale = sx;
                part.yScale = sy;
                part.zScale = sz;
                part.visible = visible;
                part.skipDraw = skipDraw;
            }
        }
    }
}
